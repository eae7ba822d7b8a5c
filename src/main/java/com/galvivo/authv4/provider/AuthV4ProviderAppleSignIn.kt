/*
 * Apple sign-in provider. It finds an optional Apple module, checks that the module exists and has
 * a service id, and skips sign-in when a token is already held. Otherwise it asks the module for
 * an authorization code and exchanges that code, together with the module's redirect URI, for a
 * token through the network layer. Login results reach the listener on the main thread. Logout
 * clears the inherited token, the provider user id and the login flag, and profile and friend
 * requests always answer with a not-supported error.
 */
package com.galvivo.authv4.provider

import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Network
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderAppleSignIn

object AuthV4ProviderAppleSignIn : AuthV4ProviderAdapter(AuthV4.ProviderType.SIGNIN_APPLE) {
    /**
     * The module is looked up once, on first access. The safe cast turns a missing module, or one
     * of another type, into null instead of throwing.
     */
    private val signInApple: ProviderAppleSignIn? by lazy {
        HiveModuleManager.getHiveModule(ProviderAppleSignIn::class.java.name) as? ProviderAppleSignIn
    }

    override fun login(listener: ProviderLoginListener) {
        LoggerImpl.d("[AuthV4ProviderSignInApple] SignInApple Login")

        // apple module 없는 경우 체크
        if (signInApple == null) {
            LoggerImpl.w("[AuthV4ProviderSignInApple] login - SignInApple does not exist.")
            // This failure is reported right away on the caller's thread, while later login
            // results are routed through toMainThread.
            listener.onProviderLoginListener(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing,
                    "SignInApple does not exist."
                )
            )
            return
        }

        // service id 없는 경우 체크
        if (!isProvisionalKey) {
            LoggerImpl.w("[AuthV4ProviderSignInApple] login - Provisional key does not exist.")
            listener.onProviderLoginListener(
                ResultAPI(
                    -1,
                    ResultAPI.Code.AuthV4ProviderMissingKey,
                    "Provisional key does not exist"
                )
            )
            return
        }

        // 이미 로그인 되어 있는 경우
        if (userToken != null && isLogIn && !userToken.isNullOrBlank()) {
            LoggerImpl.d("[AuthV4ProviderSignInApple] login userToken exist.")
            toMainThread(ResultAPI(), listener)
            return
        }

        signInApple?.let { signInApple ->
            // 신규 로그인 진행
            val appleSignInCallback =
                { resultCode: String?, resultMessage: String? ->
                    if (resultCode.isNullOrBlank()) {
                        LoggerImpl.d("[Provider SignInApple] Login, fail to receive auth code")
                        toMainThread(
                            ResultAPI(
                                -6,
                                ResultAPI.Code.AuthV4AppleCancel, resultMessage
                            ), listener
                        )
                    } else {
                        // The exchange must use the redirect URI the module defines for Apple
                        // sign-in. The token request is sent with this URI, so it has to be the
                        // one used for the sign-in.
                        getTokenWithAuthCode(
                            idpType,
                            resultCode,
                            signInApple.appleSignInUrlDefinedRedirectUri
                        ) { result ->
                            toMainThread(result, listener)
                        }
                    }
                }
            // The most recent activity is passed to the module as the host for the sign-in flow.
            signInApple.login(HiveActivity.getRecentActivity(), appleSignInCallback)
        } ?: run {
            listener.onProviderLoginListener(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing,
                    "SignInApple does not exist."
                )
            )
        }
    }

    internal fun getTokenWithAuthCode(
        idpType: AuthV4.ProviderType,
        code: String,
        redirectUri: String,
        callback: (ResultAPI) -> Unit
    ) {
        LoggerImpl.d("[AuthV4ProviderSignInApple] getTokenWithAuthCode")
        // The network callback gives three values, but only the ResultAPI is passed on to the
        // caller.
        AuthV4Network.getAuthIdpToken(
            idpType,
            code,
            redirectUri
        ) { result, _, _ ->
            callback(result)
        }
    }

    override fun logout(listener: ProviderLogoutListener) {
        LoggerImpl.w(AuthV4.TAG, "[Provider SignInApple] Logout")
        userToken = null
        // The provider user id is reset to an empty string, not to null.
        myProviderInfo.providerUserId = ""
        isLogIn = false
        // State is cleared before this point, so the listener posted here already sees the
        // logged-out state.
        mainThreadHandler.post {
            LoggerImpl.d(AuthV4.TAG, "[Provider SignInApple] logout success.")
            toMainThread(ResultAPI(), listener)
        }
    }

    override fun logout(logoutListener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
        // bRemoveProviderAlso is ignored, so both logout overloads behave the same.
        logout(logoutListener)
    }

    override fun getProfile() {
        // With a null listener, the not-supported result is posted but nobody receives it.
        getProfile(null)
    }

    override fun getProfile(listener: ProviderGetProfileListener?) {
        LoggerImpl.w(
            AuthV4.TAG,
            "[Provider SignInApple] GetProfile - not supported provider."
        )
        mainThreadHandler.post {
            listener?.onProviderGetProfileListener(
                ResultAPI(
                    -2,
                    ResultAPI.Code.AuthV4NotSupportedProviderType,
                    "[Provider SignInApple] GetProfile - not supported provider."
                )
            )
        }
    }

    override fun getFriends(listener: ProviderFriendsListener) {
        LoggerImpl.w(AuthV4.TAG, "[Provider SignInApple] GetFriends - not supported provider.")
        mainThreadHandler.post {
            // The friend list is passed as null together with the not-supported error.
            listener.onProviderFriendsListener(
                ResultAPI(
                    -2,
                    ResultAPI.Code.AuthV4NotSupportedProviderType,
                    "[Provider SignInApple] GetFriends - not supported provider."
                ), null
            )
        }
    }

    /**
     * A module whose service id is blank or missing, or the absence of the module itself, gives
     * false.
     */
    override val isProvisionalKey: Boolean
        get() = signInApple?.appleSignInServiceId?.isNotBlank() ?: false
}
