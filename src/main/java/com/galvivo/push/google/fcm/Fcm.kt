/*
 * Sets up Firebase Cloud Messaging as one remote push backend. When initialize runs, it fetches
 * FCM settings from the server through PushNetwork.fcmInfo, builds a dedicated FirebaseApp from
 * them and asks it for a messaging token. On success it saves the token and sender ID in Property
 * and then calls registerToken. The FirebaseApp is built once per instance and cached in
 * firebaseApp, so later initialize calls reuse it even if the server returns different options.
 * The init block must run first because getFirebaseApp reads baseRemotePushContext, which that
 * block sets.
 */
package com.galvivo.push.google.fcm

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.messaging.FirebaseMessaging
import com.galvivo.Push
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.pushv4.FcmInfo
import com.galvivo.push.BaseRemotePush
import com.galvivo.push.PushImpl
import com.galvivo.push.PushKeys
import com.galvivo.push.PushNetwork
import com.galvivo.standalone.HiveLifecycle

internal class Fcm(
    context: Context,
    remotePushType: PushImpl.RemotePushType
) : BaseRemotePush(context, remotePushType) {


    /**
     * Set by getFirebaseApp on its first build; once set, the same app is returned on every later
     * call.
     */
    private var firebaseApp: FirebaseApp? = null

    init {
        // Marks this backend as active and stores the context that getFirebaseApp later passes to
        // FirebaseApp.initializeApp.
        enablePush = true
        baseRemotePushContext = context
        LoggerImpl.d(Push.TAG, "FCM enable.")
    }

    /**
     * Work continues asynchronously: the callback runs when fcmInfo answers, and the token arrives
     * later still through the Task listener, so this method returns before any token is stored.
     */
    override fun initialize(cachedAccount: HiveLifecycle.HiveAccount?) {
        super.initialize(cachedAccount)

        PushNetwork.fcmInfo { fcmInfo ->

            if (fcmInfo.response.isFailure() || (fcmInfo.response.isInvalidFcmInfo && fcmInfo.response.isEmptySenderId)) {
                // Gives up when the request failed, or when the info is flagged invalid and the
                // sender ID is also empty; an invalid response that still carries a sender ID goes
                // on.
                LoggerImpl.w(
                    Push.TAG,
                    """
                    [FCM initialize] <PushNetwork.fcmInfo> failed
                        reason: ${fcmInfo.response.reason}
                        isInvalidFcmInfo: ${fcmInfo.response.isInvalidFcmInfo}
                        isEmptySenderId: ${fcmInfo.response.isEmptySenderId}
                        """.trimIndent()
                )
                return@fcmInfo
            }

            LoggerImpl.d(Push.TAG, "[FCM initialize] <PushNetwork.fcmInfo> success")

            try {
                val prevFcmRegId: String? = Property.INSTANCE.getValue(PushKeys.REGID_FCM)
                val prevSenderIds: String? = Property.INSTANCE.getValue(PushKeys.FCM_SENDER_ID)
                val newSenderIds: String = fcmInfo.response.senderId

                LoggerImpl.d(
                    Push.TAG,
                    """
                        [FCM initialize] - RegistrationId : $prevFcmRegId
                                           old senderIDs : $prevSenderIds
                                           new senderIDs : $newSenderIds
                        """.trimIndent()
                )

                // Catches the IllegalStateException that getFirebaseApp declares, plus anything
                // thrown while getting the token task, so a failed setup only logs.
                runCatching {
                    LoggerImpl.d(Push.TAG, "[FCM initialize] : register")
                    val result = getFirebaseApp(fcmInfo = fcmInfo)
                        .get(FirebaseMessaging::class.java)
                        .token
                    // Runs once the token task completes, whether it succeeded or failed; a
                    // failure or a blank token returns without touching Property.
                    result.addOnCompleteListener { task ->
                        if (task.isSuccessful.not()) {
                            runCatching {
                                LoggerImpl.w(
                                    Push.TAG,
                                    "[FCM initialize] - failed to FCM initialize : ${task.exception}"
                                )
                            }.onFailure {
                                LoggerImpl.w(
                                    Push.TAG,
                                    "[FCM initialize] - failed to FCM initialize throw : $it"
                                )
                            }
                            return@addOnCompleteListener
                        }

                        val fcmRegId: String = task.result
                        LoggerImpl.iL(
                            Push.TAG,
                            "[FCM initialize] - FirebaseMessaging token : $fcmRegId"
                        )
                        LoggerImpl.iR(
                            Push.TAG,
                            "[FCM initialize] - FirebaseMessaging token(length) : ${fcmRegId.length}",
                        )
                        if (fcmRegId.isBlank()) {
                            LoggerImpl.w(
                                Push.TAG,
                                "[FCM initialize] - failed to FirebaseMessaging getToken. : is Blank"
                            )
                            return@addOnCompleteListener
                        }

                        // The sender ID and token are saved together, only after a non-blank
                        // token, and flushed by writeProperties before registerToken runs.
                        Property.INSTANCE.setValue(PushKeys.FCM_SENDER_ID, newSenderIds)
                        Property.INSTANCE.setValue(PushKeys.REGID_FCM, fcmRegId)
                        Property.INSTANCE.writeProperties()

                        registerToken(null, "initialize")
                    }
                }.onFailure { e ->
                    e.printStackTrace()
                    LoggerImpl.w(
                        Push.TAG,
                        "[FCM initialize] - failed to FirebaseMessaging getToken. : $e"
                    )
                }
            } catch (e: Exception) {
                LoggerImpl.w(
                    Push.TAG,
                    "[FCM initialize] - failed to FCM initialize : $e"
                )
            }
        }
    }

    /**
     * Builds options from the fcmInfo response and falls back per field when a value is blank:
     * apiKey comes from UrlManager.Fcm, and the project and application IDs come from fixed
     * strings.
     */
    @Throws(IllegalStateException::class)
    private fun getFirebaseApp(fcmInfo: FcmInfo): FirebaseApp {
        if (firebaseApp != null)
            return firebaseApp!!

        val apiKey = fcmInfo.response.apiKey.ifBlank { UrlManager.Fcm.apiKey }
        val projectID = fcmInfo.response.projectId.ifBlank { "YOUR_FIREBASE_PROJECT_ID" }
        val applicationID =
            fcmInfo.response.applicationId.ifBlank { "YOUR_FIREBASE_APPLICATION_ID" }
        val senderIds = fcmInfo.response.senderId

        val options = FirebaseOptions.Builder()
            .apply {
                setApiKey(apiKey)
                setProjectId(projectID)
                setApplicationId(applicationID)
                // The sender ID is set only when it is non-blank; otherwise the builder keeps its
                // default.
                if (senderIds.isNotBlank())
                    setGcmSenderId(senderIds)
            }.build()
        // Registers a named app rather than the default one, so it can exist alongside a default
        // FirebaseApp; initializeApp throws IllegalStateException if that name is already taken,
        // which the cache above prevents for this instance.
        firebaseApp = FirebaseApp.initializeApp(
            baseRemotePushContext,
            options,
            "hivesdkfcm"
        )

        return firebaseApp!!
    }
}
