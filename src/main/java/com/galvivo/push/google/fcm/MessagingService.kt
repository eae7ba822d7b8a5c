/*
 * Processes incoming FCM messages. Uninstall-tracking pings are skipped, HiveCoreInitializer is
 * given an application context, and every data pair is copied into an Intent, with three numeric
 * fields converted to Int. The Intent goes through PushConfig. If PushConfig returns an Intent
 * that permits remote push operation, the push type is set and, when a broadcastAction is present,
 * the extras are rebroadcast inside the app's own package. Notification bodies are only logged.
 */
package com.galvivo.push.google.fcm

import android.content.Context
import android.content.Intent
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.logger.LoggerImpl
import com.galvivo.push.PushConfig

class MessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        // Messages carrying either uninstall-tracking key are logged and dropped before any
        // context or PushConfig work happens.
        if (remoteMessage.data.containsKey("af-uinstall-tracking")
            || remoteMessage.data.containsKey("airbridge-uninstall-tracking")) {
            LoggerImpl.d(
                "[FirebaseMsgService] Message data uninstall tracking data : ${remoteMessage.data}",
            )
            return
        }

        // Reuses the stored context when one is set; otherwise stores this service's application
        // context so later callers find it initialized.
        val context: Context = with(HiveCoreInitializer) {
            when (isInitContextInitialized()) {
                true -> initContext
                else -> baseContext.also {
                    initContext = it.applicationContext
                }
            }
        }

        LoggerImpl.dL(
            "[FirebaseMsgService] From: ${remoteMessage.from}"
        )
        LoggerImpl.dR(
            "[FirebaseMsgService] From",
        )

        remoteMessage.data.let { data ->
            if (data.isNotEmpty()) {
                LoggerImpl.dL(
                    "[FirebaseMsgService] Message data payload: $data",
                )
                LoggerImpl.dR(
                    "[FirebaseMsgService] Message data payload",
                )

                Intent().apply {
                    data.keys.forEach { key ->
                        LoggerImpl.dL("[FirebaseMsgService] $key = ${data[key]}")
                        putExtra(key, data[key])
                    }

                    // All three conversions share one runCatching, so a non-numeric value stops
                    // the rest: noticeID "12" becomes Int 12, but if buckettype is "x" both it and
                    // bucketsize stay Strings.
                    runCatching {
                        getStringExtra("noticeID")?.let {
                            putExtra("noticeID", it.toInt())
                        }
                        getStringExtra("buckettype")?.let {
                            putExtra("buckettype", it.toInt())
                        }
                        getStringExtra("bucketsize")?.let {
                            putExtra("bucketsize", it.toInt())
                        }
                    }.getOrElse { }

                    putExtra("isRemotePush", true)
                }.let {
                    // A null result from PushConfig ends the method through the elvis return,
                    // which also skips notification logging.
                    PushConfig.setReceiveData(context, PushConfig.setReceiveDataNew(context, it))
                }?.apply received@{
                    // A missing extra defaults to true, so only an explicit false stops here, and
                    // it leaves the whole method.
                    if (this.getBooleanExtra("isRemotePushOperation", true).not())
                        return@onMessageReceived

                    LoggerImpl.d("[FirebaseMsgService] setPushType")
                    PushConfig.setPushType(context, this)

                    val broadcastAction = getStringExtra("broadcastAction")
                    // return@received exits only this block, so the notification is still logged.
                    if (broadcastAction.isNullOrBlank())
                        return@received

                    LoggerImpl.d("[FirebaseMsgService] start broadcasting : $broadcastAction")
                    Intent(broadcastAction).apply {
                        putExtras(this@received)
                        // Limits delivery to receivers inside this app.
                        setPackage(context.packageName)
                    }.also { intent ->
                        LoggerImpl.d("[FirebaseMsgService] context.getPackageName() : ${context.packageName}")

                        context.sendBroadcast(intent)
                    }
                } ?: return
            }
        }

        remoteMessage.notification?.let {
            LoggerImpl.d("[FirebaseMsgService] Message Notification Body: ${it.body}")
        }
    }
}
