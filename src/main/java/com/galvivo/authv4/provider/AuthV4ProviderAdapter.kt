/*
 * Central registry and dispatcher for the social login providers. Each provider adds itself to a
 * shared map when it is constructed. The static methods use that map to send Activity lifecycle
 * events to providers that already exist and to route login and logout calls by provider type,
 * creating a provider on demand through getInstance. Failures the adapter detects itself are
 * posted to the caller on the main looper through toMainThread. Subclasses supply login, logout
 * and friends lookups, and inherit profile, configuration and email-collection helpers.
 */
package com.galvivo.authv4.provider

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.galvivo.AuthV4
import com.galvivo.AuthV4.ProviderInfo
import com.galvivo.AuthV4.ProviderType
import com.galvivo.AuthV4.ProviderType.*
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.authv4.AuthV4Module
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.Configuration
import com.galvivo.logger.LoggerImpl
import org.json.JSONObject

/**
 * Base class of the AuthV4 login providers.
 */
abstract class AuthV4ProviderAdapter(providerType: ProviderType) {

    companion object {
        /**
         * Keyed by provider type and filled only by the init block below, so a later construction
         * for the same type replaces the earlier entry.
         */
        private val providerMap: HashMap<ProviderType, AuthV4ProviderAdapter> = HashMap()
        //Handler for all of providers. It will be initialized at the first provider`s creation time.
        val mainThreadHandler = Handler(Looper.getMainLooper())


        /**
         * Returns the provider object for the given type, or null if it is not available.
         *
         * @param  providerType provider type
         * @return exist provider object
         */
        fun getInstance(providerType: ProviderType): AuthV4ProviderAdapter? {
            // Built-in providers are referenced directly; the first such reference constructs the
            // provider, which registers it in providerMap. WECHAT, HUAWEI, QQ, VK and LINE come
            // from AuthV4Module and are null when no module instance is available for that type.
            return when (providerType) {
                FACEBOOK -> AuthV4ProviderFacebook
                GOOGLE -> AuthV4ProviderGoogle
                GOOGLE_PLAY_GAMES -> AuthV4ProviderGooglePlayGames
                APPLE -> AuthV4ProviderAppleGameCenter
                SIGNIN_APPLE -> AuthV4ProviderAppleSignIn
                WECHAT -> AuthV4Module.getProvider(WECHAT)?.providerModuleInstance
                HUAWEI -> AuthV4Module.getProvider(HUAWEI)?.providerModuleInstance
                WEVERSE -> AuthV4ProviderWeverse

                // Plugin Providers
                QQ -> AuthV4Module.getProvider(QQ)?.providerModuleInstance
                VK -> AuthV4Module.getProvider(VK)?.providerModuleInstance
                LINE -> AuthV4Module.getProvider(LINE)?.providerModuleInstance

                HIVE -> AuthV4ProviderHive
                STEAM -> AuthV4ProviderSteam
                X -> AuthV4ProviderX
                TELEGRAM -> AuthV4ProviderTelegram

                else -> null
            }
        }

        private fun findClassForName(packagePath: String): Boolean {
            var isPresent = false

            try {
                Class.forName(packagePath)
                isPresent = true
            } catch (classNotFoundException: java.lang.Exception) {
            }

            return isPresent
        }

        fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // Only providers already placed in providerMap receive lifecycle callbacks, so a
            // provider first created after an event has missed that event.
            for (customProvider in providerMap.values) {
                customProvider.onCreate(savedInstanceState)
            }
        }

        fun onActivityStarted() {
            for (customProvider in providerMap.values) {
                customProvider.onStart()
            }
        }

        fun onActivityNewIntent(intent: Intent?) {
            for (customProvider in providerMap.values) {
                customProvider.onNewIntent(intent)
            }
        }

        fun onActivityResumed(activity: Activity) {
            for (customProvider in providerMap.values) {
                customProvider.onResume()
            }
        }

        fun onActivitySaveInstanceState(outState: Bundle?) {
            for (customProvider in providerMap.values) {
                customProvider.onSaveInstanceState(outState)
            }
        }

        fun onActivityStopped() {
            for (customProvider in providerMap.values) {
                customProvider.onStop()
            }
        }

        fun onActivityDestroyed() {
            for (customProvider in providerMap.values) {
                customProvider.onDestroy()
            }
        }

        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            for (customProvider in providerMap.values) {
                customProvider.onResult(requestCode, resultCode, data)
            }
        }

        /**
         * Login with target social provider.
         *
         * @param providerType      Social provider type
         * @param loginListener     After login, send back to result to caller.
         */
        fun login(
            providerType: ProviderType,
            loginListener: ProviderLoginListener
        ) {
            // A registered provider is preferred; otherwise getInstance may construct and register
            // one, so later calls find it in the map.
            val customProvider = providerMap[providerType] ?: getInstance(providerType)
            if (customProvider == null) {
                // An unknown or unavailable type is reported as -13 / CommonLibraryMissing,
                // delivered asynchronously on the main thread rather than inline.
                val errorMsg = "[login] this provider type is invalid. : $providerType"
                LoggerImpl.w(AuthV4.TAG, errorMsg)
                toMainThread(
                    ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, errorMsg),
                    loginListener
                )
                return
            }
            // The caller's listener is wrapped and invoked on whatever thread the provider reports
            // from; only the failure path above is forced onto the main thread.
            customProvider.login(object : ProviderLoginListener {
                override fun onProviderLoginListener(result: ResultAPI) {
                    loginListener.onProviderLoginListener(result)
                }
            })
        }

        /**
         * Logout the Social provider.
         *
         * @param providerType      Social provider type
         * @param logoutListener    After logout, send back to result to caller.
         */
        fun logout(
            providerType: ProviderType,
            logoutListener: ProviderLogoutListener
        ) {
            // Same lookup and failure handling as login, applied to the single-argument logout.
            val customProvider = providerMap[providerType] ?: getInstance(providerType)
            if (customProvider == null) {
                val errorMsg = "[logout] this provider type is invalid. : $providerType"
                LoggerImpl.w(AuthV4.TAG, errorMsg)
                toMainThread(
                    ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, errorMsg),
                    logoutListener
                )
                return
            }
            customProvider.logout(object : ProviderLogoutListener {
                override fun onProviderLogoutListener(result: ResultAPI) {
                    logoutListener.onProviderLogoutListener(result)
                }
            })
        }

        /**
         * Logout all of social providers.
         *
         * @param logoutListener After logout, send back to result to caller.
         */
        fun allLogout(logoutListener: ProviderLogoutListener) {
            LoggerImpl.i(AuthV4.TAG, "AuthV4ProviderAdapter.allLogout()")

            // Every provider type is tried, which constructs providers that did not exist yet.
            // Each logout gets an empty listener, and runCatching logs and skips an exception so
            // one provider cannot stop the rest.
            for (provider in ProviderType.values()) {
                runCatching {
                    getInstance(provider)?.logout(object : ProviderLogoutListener {
                        override fun onProviderLogoutListener(result: ResultAPI) {
                        }
                    })
                }.onFailure { e ->
                    LoggerImpl.w(AuthV4.TAG, "ProviderImpl all logout exception: ${e.message}")
                }
            }
            // Success is posted right after the loop starts every logout, without waiting for any
            // provider to report back, so provider-side failures never reach this listener.
            toMainThread(ResultAPI(), logoutListener)
        }

        /**
         * Send back for originated main thread.
         *
         * @param result            login result code and message
         * @param loginListener     login result listener
         */
        fun toMainThread(
            result: ResultAPI,
            loginListener: ProviderLoginListener?
        ) {
            // With two public overloads taking different listener types, a caller can pass a typed
            // listener without naming the other one.
            toMainThread(result, loginListener, null)
        }

        fun toMainThread(
            result: ResultAPI,
            logoutListener: ProviderLogoutListener?
        ) {
            toMainThread(result, null, logoutListener)
        }

        private fun toMainThread(
            result: ResultAPI,
            loginListener: ProviderLoginListener?,
            logoutListener: ProviderLogoutListener?
        ) {
            // Posting defers the callback even when already on the main thread. If both listeners
            // are non-null only the login listener runs; if both are null nothing runs.
            mainThreadHandler.post {
                if (loginListener != null) {
                    loginListener.onProviderLoginListener(result)
                } else {
                    logoutListener?.onProviderLogoutListener(result)
                }
            }

        }
    }

    interface ProviderLoginListener {
        fun onProviderLoginListener(result: ResultAPI)
    }

    interface ProviderLogoutListener {
        fun onProviderLogoutListener(result: ResultAPI)
    }

    interface ProviderGetProfileListener {
        fun onProviderGetProfileListener(result: ResultAPI)
    }

    interface ProviderFriendsListener {
        /**
         * The friends list may be null, for example alongside a failed result.
         */
        fun onProviderFriendsListener(result: ResultAPI, providerFriendsList: ArrayList<String>?)
    }

    interface ProviderPlayerIdListener {
        fun onResult(resultAPI: ResultAPI, playerId: String, authCode: String)
    }

    // Provider settings from the Hive configuration, loaded on first access
    val providerJsonObject: JSONObject? by lazy { getProviderFromHiveConfig() }

    // Provider information
    var myProviderInfo: ProviderInfo = ProviderInfo(providerType)
        internal set

    open var userToken: String? = null

    open var userName: String? = null
        internal set

    open var userCode: String? = null

    // Profile image URL of the user
    open var userProfileImage: String? = null
        internal set

    /**
     * Login state of this provider.
     */
    open var isLogIn = false
        internal set

    abstract val isProvisionalKey: Boolean

    init {

        // If new adapter was created, always put it on the provider map.
        providerMap[myProviderInfo.providerType] = this
    }

    protected fun isSetCheckProviderListener(): Boolean {
        // Lets a subclass skip building provider info when nobody is listening.
        return (AuthV4Impl.checkProviderListener != null)
    }

    val idpType: ProviderType
        get() = myProviderInfo.providerType

    val idpAppId: String?
        get() = myProviderInfo.providerAppId

    /**
     * Recomputed from the configuration metadata on every read, not cached.
     */
    val idpGetEmailState: Boolean
        get() = getProviderEmailState()

    abstract fun login(providerLoginListener: ProviderLoginListener)

    abstract fun logout(providerLogoutListener: ProviderLogoutListener, logoutProvider: Boolean)

    abstract fun logout(providerLogoutListener: ProviderLogoutListener)

    /**
     * Returns the provider's user ID.
     */
    open val userId: String?
        get() = myProviderInfo.providerUserId

    /**
     * Notifies the listener set through AuthV4.setCheckProviderListener(), if any, of changed provider information.
     */
    protected fun notifyChangedProviderInfo(providerInfo: ProviderInfo) {
        // Always reports a success result together with the given info; does nothing when no
        // listener is set.
        AuthV4Impl.checkProviderListener?.onDeviceProviderInfo(ResultAPI(), providerInfo)
    }

    protected open fun getProviderFromHiveConfig(): JSONObject? {
        // Looks up this provider's block in the Hive configuration by its type value, after the
        // key translation below.
        return ConfigurationImpl.getProviderFromHiveConfig(idpType.value.providerKeyChecker())
    }

    private fun String?.providerKeyChecker() : String? {
        return when (this) {
            // Only SIGNIN_APPLE is renamed; every other value, null included, is passed through
            // unchanged.
            ProviderType.SIGNIN_APPLE.value -> "signinwithapple"
            else -> {this}
        }
    }

    open fun getProfile() {
        getProfile(null)
    }

    private fun getProviderEmailState() : Boolean {
        var state = false

        // The first object in the idp_email_collection array whose idp equals this provider's type
        // value decides the result, and non-object entries are skipped. A state of "1", "TRUE" or
        // "true" gives true; "True", "yes", or a missing state (optString returns "") gives false.
        // A missing array or no matching entry also gives false.
        Configuration.getMetaData()?.optJSONArray("idp_email_collection")?.run  {
            for (i in 0 until length()) {
                val obj = this.optJSONObject(i) ?: continue
                if (obj.optString("idp") == idpType.value) {
                    when (obj.optString("state")) {
                        "1", "TRUE", "true" -> state = true
                        else -> state = false
                    }
                    LoggerImpl.d("[Provider ${idpType}] getProviderEmailState: $state")
                    return state
                }
            }
        }
        return state
    }

    /**
     * Get Social provider`s profile information.
     *
     * @param  getProfileListener   after processing, give back to the result and information to Caller.
     */
    open fun getProfile(getProfileListener: ProviderGetProfileListener?) {
        val getProfile = if (userProfileImage?.startsWith("http") == true) {
            ResultAPI()
        } else {
            val errorMsg = "[Provider ${idpType}] - getProfile : userProfileImage is null or blank."
            LoggerImpl.w(errorMsg)
            ResultAPI(-9, ResultAPI.Code.AuthV4ProfileResponseFail, errorMsg)
        }
        // The result is always posted to the main thread; with a null listener the posted task
        // does nothing.
        mainThreadHandler.post {
            getProfileListener?.onProviderGetProfileListener(getProfile)
        }
    }

    /**
     * Get Social provider`s friends list.
     *
     * @param friendsListener listener
     */
    abstract fun getFriends(friendsListener: ProviderFriendsListener)

    open fun getAuthSDKVersion() : String {
        // Providers without an SDK version to report return an empty string.
        return ""
    }

    /**
     * The lifecycle hooks default to no-ops, so a provider overrides only the events it needs; the
     * companion dispatchers above call them.
     */
    open fun onCreate(savedInstanceState: Bundle?) { }

    open fun onNewIntent(intent: Intent?) { }

    open fun onResume() { }

    open fun onSaveInstanceState(outState: Bundle?) { }

    open fun onStart() { }

    open fun onStop() { }

    open fun onDestroy() { }

    open fun onResult(requestCode: Int, resultCode: Int, data: Intent?)   { }

}
