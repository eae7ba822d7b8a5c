/*
 * Wraps the Google Sign-In client behind the ProviderGoogleSignIn interface and reports every
 * outcome through callback listeners. The server client id comes from a fallback chain, and two
 * request flags shape the sign-in options. The client is cached, and changing either flag drops it
 * so it is rebuilt. silentSignIn and signOut call the client directly, while signIn opens a
 * HiveUiActivity that starts the Google intent and matches its result by a random request code.
 * Each operation first validates setup, stores the account on success in the field that
 * currentAccount exposes, and clears it on most failures.
 */
package com.galvivo.module.googlesignin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.tasks.Task
import com.galvivo.HiveActivity
import com.galvivo.base.Android
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.Configuration
import com.galvivo.core.startActivityForResultCatching
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.authv4.provider.ProviderGoogleSignIn
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.Resource
import java.security.SecureRandom
import java.util.HashMap
import java.util.Properties
import org.json.JSONObject

class HiveModuleGoogleSignIn(
    private val context: Context
): ProviderGoogleSignIn {

    /**
     * JSON keys looked up in the "google" provider object of the Hive config; optString returns ""
     * when a key is absent.
     */
    private val keyGooglePlayAppId = "@playAppId"
    private val keyGoogleServerClientId = "@serverClientId"

    /**
     * Lazy, so the config is read on first access only and later config changes are not seen.
     */
    override val googleAppId: String by lazy {
        getProviderFromHiveConfig().optString(keyGooglePlayAppId, "")
    }

    /**
     * A getter, so the chain is re-evaluated on every access, including each options build and
     * each setup check.
     */
    override val googleServerClientId: String get() {

        /**
         * A non-blank [Configuration.googleServerClientId] takes precedence,
         * then the value from the Hive config provider, then the resource string.
         **/
        return Configuration.googleServerClientId
            .takeIf { it.isNotBlank() }
        ?: getProviderFromHiveConfig()
            .optString(keyGoogleServerClientId, "")
            .takeIf { it.isNotBlank() }
        ?: Resource.getString("google_server_client_id")
        ?: ""
    }

    /**
     * Last account returned by a successful silentSignIn or signIn; failures and a successful
     * signOut set it back to null.
     */
    private var googleSignInAccount: GoogleSignInAccount? = null
    /**
     * Cached client built from the options at creation time; null means the next
     * getGoogleSignInClient call builds a new one.
     */
    private var googleSignInClient : GoogleSignInClient? = null

    /**
     * Read only inside getGoogleSignInOptions, so a change takes effect only once the cached
     * client has been dropped by the setters.
     */
    private var requestOptionsEmail         : Boolean = true    // 기본값
    private var requestOptionsServerAuthCode: Boolean = false   // 기본값

    override val currentAccount: ProviderGoogleSignIn.GoogleAccount?
        get() = createGoogleAccount(googleSignInAccount)

    /**
     * The id token is always requested with googleServerClientId, which is why checkInvalidSetup
     * rejects a blank id before any client call.
     */
    private fun getGoogleSignInOptions(): GoogleSignInOptions {

        return GoogleSignInOptions
            .Builder( GoogleSignInOptions.DEFAULT_SIGN_IN).apply {

                // id 요청
                requestId()

                // profile 요청 ('displayName', 'photoUrl' 요청)
                requestProfile()

                // email 요청
                if(requestOptionsEmail) {
                    requestEmail()
                }

                // idToken 요청 ('openIdToken' 요청)
                requestIdToken(googleServerClientId)

                // serverAuthCode 요청
                if(requestOptionsServerAuthCode) {
                    requestServerAuthCode(googleServerClientId)
                }

            }.build()
    }

    /**
     * Returns the cached client or creates one; if creation throws, the failure is logged and null
     * is both returned and cached, so the next call tries again.
     */
    private fun getGoogleSignInClient(): GoogleSignInClient? {

        return runCatching {
            googleSignInClient ?: GoogleSignIn.getClient(context, getGoogleSignInOptions())
        }.onFailure { e ->
            LoggerImpl.w("[GoogleSignIn] Create GoogleSignInClient Exception : $e")
        }.getOrNull().also { result ->
            googleSignInClient = result
        }
    }

    /**
     * Values are copied into the object's properties when it is built, so a later change to
     * googleSignInAccount does not alter an account already handed to a listener; null in gives
     * null out.
     */
    private fun createGoogleAccount(account: GoogleSignInAccount?): ProviderGoogleSignIn.GoogleAccount? {

        return account?.let { object : ProviderGoogleSignIn.GoogleAccount {
            override val openId             : String? = it.id
            override val openIdToken        : String? = it.idToken
            override val displayName        : String? = it.displayName
            override val photoUrl           : String? = it.photoUrl?.toString()
            override val email              : String? = it.email
            override val serverAuthCode     : String? = it.serverAuthCode

            override fun toString(): String {
                return "[GoogleAccount] : " +
                        "\n    openId: $openId" +
                        "\n    openIdToken: $openIdToken" +
                        "\n    displayName: $displayName" +
                        "\n    photoUrl: $photoUrl" +
                        "\n    email: $email" +
                        "\n    serverAuthCode: $serverAuthCode" +
                        "\n"
            }
        }}
    }

    /**
     * Dropping the client forces the next operation to rebuild it with the new email flag; the
     * stored account is left as it is.
     */
    override fun setRequestEmail(requestOptionsEmail: Boolean) {
        LoggerImpl.d("[GoogleSignIn] setRequestEmail(): $requestOptionsEmail")
        this.requestOptionsEmail = requestOptionsEmail
        this.googleSignInClient = null
    }

    /**
     * Same rebuild rule as setRequestEmail, applied to the serverAuthCode request.
     */
    override fun setRequestServerAuthCode(requestOptionsServerAuthCode: Boolean) {
        LoggerImpl.d("[GoogleSignIn] setRequestServerAuthCode(): $requestOptionsServerAuthCode")
        this.requestOptionsServerAuthCode = requestOptionsServerAuthCode
        this.googleSignInClient = null
    }

    /**
     * Returns (true, message) when setup is invalid and (false, null) otherwise; Play Services
     * availability is checked before the client id, so its message wins when both fail. With ui
     * true, the most recent activity is passed instead of the stored context.
     */
    private fun checkInvalidSetup(ui: Boolean = false): Pair<Boolean, String?> {

        val context = if (ui) { HiveActivity.getRecentActivity() } else { context }

        return if(!Android.isGooglePlayServicesAvailable(context, ui)) {
            Pair(true, "Google Play Services not available.")

        } else if(googleServerClientId.isBlank()) {
            Pair(true, "Provisional key does not exist.")

        } else {
            Pair(false, null)
        }
    }

    override fun silentSignIn(listener: (isSuccessful: Boolean, message: String?, result: ProviderGoogleSignIn.GoogleAccount?) -> Unit) {
        LoggerImpl.d("[GoogleSignIn] silentSignIn()")

        // listener.invoke returns Unit, which is non-null, so the following run block executes
        // only when takeIf yields null, meaning setup is valid.
        this.checkInvalidSetup().takeIf { it.first }?.let { failure ->

            LoggerImpl.w("[GoogleSignIn] silentSignIn check setup : ${failure.second}")

            listener.invoke(false, failure.second, null)

        } ?: run {

            // Client 호출
            this.getGoogleSignInClient()?.silentSignIn()
            ?.addOnCompleteListener { task ->

                val statusMessage = task.logTaskStatusCode()

                // Success needs both a successful task and a non-null result; anything else is
                // treated as failure.
                if(task.isSuccessful && (task.result != null)) {

                    val gsaAccount = task.result
                    LoggerImpl.d("[GoogleSignIn] silentSignIn - successful : ${statusMessage}")

                    // The listener runs before googleSignInAccount is updated, so currentAccount
                    // read inside the callback still returns the previous account.
                    listener.invoke(
                        true,
                        statusMessage,
                        createGoogleAccount(gsaAccount)
                    )

                    googleSignInAccount = gsaAccount
                } else {
                    LoggerImpl.w("[GoogleSignIn] silentSignIn - failed : ${statusMessage}")

                    googleSignInAccount = null
                    listener.invoke(false, statusMessage, null)
                }
            } ?: run {

                // Reached when no client could be created, so there is no task to wait on.
                LoggerImpl.w("[GoogleSignIn] silentSignIn - failed : GoogleSignInClient Exception.")

                googleSignInAccount = null
                listener.invoke(false, "GoogleSignInClient Exception.", null)
            }
        }
    }

    override fun signIn(listener: (isSuccessful: Boolean, message: String?, result: ProviderGoogleSignIn.GoogleAccount?) -> Unit) {
        LoggerImpl.d("[GoogleSignIn] signIn()")

        this.checkInvalidSetup(true).takeIf { it.first }?.let { failure ->

            LoggerImpl.w("[GoogleSignIn] signIn check setup : ${failure.second}")

            listener.invoke(false, failure.second, null)

        } ?: run {

            // The sign-in flow lives in the launched activity's lifecycle callbacks; the listener
            // is called from those callbacks, not from this method.
            HiveUiActivity.launch(
                context = context,
                object: OnActivityLifecycle() {
                    // Generated once per launch and compared in onActivityResult to recognise the
                    // Google sign-in result.
                    val generatedRequestCode = generatorRequestCode()

                    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                        super.onCreate(activity, savedInstanceState)

                        // If no client or intent is available, failure is reported and the
                        // activity is finished right away.
                        this@HiveModuleGoogleSignIn.getGoogleSignInClient()?.signInIntent?.also { intent ->

                            activity.startActivityForResultCatching(intent, this.generatedRequestCode)

                        } ?: run {

                            LoggerImpl.w("[GoogleSignIn] signIn - failed : GoogleSignInClient signInIntent Exception.")

                            googleSignInAccount = null
                            listener.invoke(false, "GoogleSignInClient signInIntent Exception.", null)
                            activity.finish()
                        }
                    }

                    override fun onActivityResult(
                        activity: Activity,
                        requestCode: Int,
                        resultCode: Int,
                        data: Intent?
                    ) {

                        // Results with any other request code are passed to the base handler
                        // untouched.
                        if (requestCode == this.generatedRequestCode) {
                            GoogleSignIn.getSignedInAccountFromIntent(data).addOnCompleteListener { task ->

                                val statusMessage = task.logTaskStatusCode()

                                if (task.isSuccessful && (task.result != null)) {

                                    LoggerImpl.d("[GoogleSignIn] signIn - successful : ${statusMessage}")

                                    val gsaAccount = task.result

                                    listener.invoke(
                                        true,
                                        statusMessage,
                                        createGoogleAccount(gsaAccount)
                                    )

                                    // Stored only after the listener returns, in the same order as
                                    // silentSignIn.
                                    googleSignInAccount = gsaAccount
                                } else {

                                    LoggerImpl.d("[GoogleSignIn] signIn - failed : ${statusMessage}")

                                    googleSignInAccount = null
                                    listener.invoke(false, statusMessage, null)
                                }

                                // Finishes the host activity after either outcome, once the task
                                // has completed.
                                activity.finish()
                            }
                        } else {
                            super.onActivityResult(activity, requestCode, resultCode, data)
                        }
                    }

                    // Reports a failure only when both isCalledFinish() and isRecreated() are
                    // false, so a completed flow is not reported twice.
                    override fun onDestroy(activity: Activity) {

                        // 구글 로그인 UI 표출중 Activity destroy
                        if (!this.isCalledFinish() && !this.isRecreated()) {
                            LoggerImpl.w("[GoogleSignIn] signIn - failed : GoogleSignIn Activity Destroyed.")

                            googleSignInAccount = null
                            listener.invoke(false, "GoogleSignIn Activity Destroyed.", null)
                        }
                    }
                }
            )
        }
    }

    override fun signOut(listener: (isSuccessful: Boolean, message: String?) -> Unit) {
        LoggerImpl.i("[GoogleSignIn] signOut()")

        this.checkInvalidSetup().takeIf { it.first }?.let { failure ->

            LoggerImpl.w("[GoogleSignIn] signOut check setup : ${failure.second}")

            listener.invoke(false, failure.second)

        } ?: run {

            // Client 호출
            this.getGoogleSignInClient()?.signOut()
            ?.addOnCompleteListener { task ->

                val statusMessage = task.logTaskStatusCode()

                // Only a successful sign-out clears the stored account; a failed task leaves it in
                // place.
                if(task.isSuccessful) {
                    LoggerImpl.d("[GoogleSignIn] signOut - successful : ${statusMessage}")

                    googleSignInAccount = null
                    // logTaskStatusCode only builds a string, so calling it again gives the same
                    // value as statusMessage.
                    listener.invoke(true, task.logTaskStatusCode())

                } else {
                    LoggerImpl.d("[GoogleSignIn] signOut - failed : ${statusMessage}")

                    // Reports failure but keeps googleSignInAccount, unlike the missing-client
                    // branch below, which clears it.
                    listener.invoke(false, task.logTaskStatusCode())
                }
            } ?: run {

                LoggerImpl.w("[GoogleSignIn] signOut - failed : GoogleSignInClient Exception.")

                googleSignInAccount = null
                listener.invoke(false, "GoogleSignInClient Exception.")
            }

        }
    }

    /**
     * Returns the provider JSON used by both googleAppId and googleServerClientId.
     */
    private fun getProviderFromHiveConfig(): JSONObject {
        return ConfigurationImpl.getProviderFromHiveConfig("google")
    }

    /**
     * nextInt(bound) returns 0 to bound minus 1, so codes fall in 0 to 65499, which is inside the
     * 16-bit range that request codes for startActivityForResult must fit.
     */
    private val TO_PACKED = 65500
    private fun generatorRequestCode(): Int {
        SecureRandom().nextInt(TO_PACKED).let { nextInt ->
            return if (nextInt < 0) {
                -(nextInt)
            } else {
                nextInt
            }
        }
    }

    /**
     * Uses the ApiException status code when there is one, otherwise 0 for a successful task or
     * -99 for a failed one, and converts the chosen code to its CommonStatusCodes name.
     */
    private fun Task<*>.logTaskStatusCode(): String {
       return CommonStatusCodes.getStatusCodeString(
            (this.exception as? ApiException)?.statusCode ?: if(isSuccessful) 0 else -99
        )
    }

    /**
     * The module entry is always present; the Play Services Auth entry is added only if the
     * properties resource can be loaded from the most recent activity's class loader.
     */
    override fun getVersionInfo(): Map<String, String> {

        val versionInfo: HashMap<String, String> = hashMapOf()

        versionInfo[ModuleCheckName.Hive_Authv4_Google_Signin] = "25.1.3"

        // Any exception, such as a missing resource or no recent activity, is swallowed, and the
        // map is returned with just the module entry.
        runCatching {

            val properties = Properties()
            val classLoader: ClassLoader =  HiveActivity.getRecentActivity().classLoader
            with(classLoader.getResourceAsStream("play-services-auth.properties")){
                properties.load(this)
            }
            versionInfo[ModuleCheckName.Play_Services_Auth] = properties.getProperty("version")

        }

        return versionInfo
    }
}
