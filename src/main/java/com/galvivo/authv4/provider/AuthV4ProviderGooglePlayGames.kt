/*
 * Signs a user in through an optional Google Play Games module and turns the module's auth code
 * into a player id and token by calling `AuthV4Network.getAuthIdpToken`. `login` checks in order
 * for the module, then a non-blank Play Games server client id, then an auth code from
 * `isAuthenticated`. After those checks `signInSuccessful` exchanges the code, and only a
 * successful exchange writes `providerUserId`, `userToken` and `isLogIn`. `logout` works only on
 * this local state and makes no call to the module. `getPlayerId` is a separate lookup that leaves
 * the stored state untouched.
 */
package com.galvivo.authv4.provider

import com.galvivo.AuthV4
import com.galvivo.Configuration
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Network
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderGooglePlayGames
import java.util.Properties

/**
 * Google Play Games Sign-In AuthV4 Provider
 */
internal object AuthV4ProviderGooglePlayGames : AuthV4ProviderAdapter(AuthV4.ProviderType.GOOGLE_PLAY_GAMES) {

    /**
     * This is resolved lazily once, and a null result is kept, as in the Google provider. It is
     * `internal`, so other code in the module can reach it directly.
     */
    internal val googlePlayGames by lazy {
        val googlePlayGamesClassName = ProviderGooglePlayGames::class.java.name
        HiveModuleManager.getHiveModule(googlePlayGamesClassName) as? ProviderGooglePlayGames
    }

    /**
     * Calls back with a result, the player id and a third value that this method always passes as
     * null. A non-null player id gives a default `ResultAPI()`, while a null one gives -8 with the
     * module's message.
     */
    fun getPlayerId(callback: (ResultAPI, String?, String?) -> Unit) {
        if (googlePlayGames != null) {
            googlePlayGames!!.getPlayerId { playerId, message ->
                callback(if (playerId != null) ResultAPI() else ResultAPI(-8, ResultAPI.Code.AuthV4GoogleResponseFailPGSGetPlayerId, message), playerId, null)
            }
        } else {
            LoggerImpl.w("[AuthV4GooglePlayGames] getPlayerId - Create the Google Api Client failed.")
            callback(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing,
                    "GooglePlayGames does not exist."
                ),
                null,
                null
            )
        }
    }

    /**
     * Checks the Play Games authentication state of the user.
     *
     * @param listener Listener that returns ResultAPI server data
     */
    @Override
    override fun login(listener: ProviderLoginListener) {

        LoggerImpl.d("[AuthV4GooglePlayGames] login()")

        // The module check runs first, so a missing module reports -13 before any key check.
        if (googlePlayGames == null) {
            LoggerImpl.w("[AuthV4GooglePlayGames] login - GooglePlayGames does not exist.")

            listener.onProviderLoginListener(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing,
                    "GooglePlayGames does not exist."
                )
            )
            return
        }

        // The key check needs a non-blank `playGamesServerClientId`, checked as in
        // `isProvisionalKey` below.
        if (!isProvisionalKey) {
            LoggerImpl.w("[AuthV4GooglePlayGames] login - Provisional key does not exist.")

            listener.onProviderLoginListener(
                ResultAPI(
                    -1,
                    ResultAPI.Code.AuthV4ProviderMissingKey,
                    "Provisional key does not exist"
                )
            )

            return
        }

        if (googlePlayGames != null) {
            // A null auth code ends the login with -8 AuthV4GoogleResponseFailLogin and the
            // module's message; no exchange is tried.
            googlePlayGames!!.isAuthenticated { authCode, message ->
                if (authCode != null) {
                    signInSuccessful(authCode) { tokenResult, playerId, idpToken ->
                        if (tokenResult.isSuccess) {
                            // A null player id from the server is stored as "".
                            myProviderInfo.providerUserId = playerId ?: ""
                            userToken = idpToken
                            isLogIn = true
                        }
                        listener.onProviderLoginListener(tokenResult)
                    }
                } else {
                    listener.onProviderLoginListener(ResultAPI(-8, ResultAPI.Code.AuthV4GoogleResponseFailLogin, message))
                }
            }
        } else {
            LoggerImpl.w("[AuthV4GooglePlayGames] login - Create the Google Api Client failed.")

            listener.onProviderLoginListener(
                ResultAPI(
                    -1,
                    ResultAPI.Code.AuthV4InvalidProviderType,
                    "Create the Google Api Client failed."
                )
            )
        }
    }

    /**
     * Clears the stored sign-in state; no sign-out call is made to Play Games.
     *
     * @param listener Listener that returns ResultAPI server data
     */
    override fun logout(listener: ProviderLogoutListener) {
        LoggerImpl.d("[AuthV4GooglePlayGames] logout()")

        // The clearing applies only when logged in, but the next line always reports success, even
        // if no session existed.
        if (isLogIn) {
            myProviderInfo.providerUserId = ""
            myProviderInfo.providerAppId = null
            userName = null
            userProfileImage = null
            userToken = null
            isLogIn = false
        }

        listener.onProviderLogoutListener(ResultAPI())
    }

    override fun logout(logoutListener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
        // The flag is not used; both overloads clear the same local state.
        logout(logoutListener)
    }

    override fun getFriends(listener: ProviderFriendsListener) {
        LoggerImpl.w("[AuthV4GooglePlayGames] getFriends() - Google is not supported provider.")

        // The result is delivered later through `mainThreadHandler` and always carries -2 with a
        // null friend list.
        mainThreadHandler.post {
            listener.onProviderFriendsListener(
                result = ResultAPI(
                    -2,
                    ResultAPI.Code.AuthV4ProviderNotSupportGetFriends,
                    "[AuthV4GooglePlayGames] getFriends() - Google is not supported provider."
                ),
                providerFriendsList = null
            )
        }
    }

    override val isProvisionalKey: Boolean
        get() = googlePlayGames?.playGamesServerClientId?.isNotBlank() ?: false

    /**
     * Needs both a non-blank auth code and a non-blank redirect URI from the module. If either is
     * missing, the call returns the same -8 AuthV4ProviderLoginError result without any network
     * call.
     */
    internal fun signInSuccessful(authCode: String, callback: (ResultAPI, String?, String?) -> Unit) {
        LoggerImpl.dL("[AuthV4ProviderGooglePlayGames] signInSuccessful()")
        LoggerImpl.dR("[AuthV4ProviderGooglePlayGames] signInSuccessful()")

        val redirectUri = googlePlayGames?.playGamesRedirectUri

        if (authCode.isNotBlank() && !redirectUri.isNullOrBlank()) {
            // `idpType` comes from the adapter; the network callback's three values are passed
            // through unchanged.
            AuthV4Network.getAuthIdpToken(idpType, authCode, redirectUri) { result, playerId, idpToken ->
                callback(result, playerId, idpToken)
            }
        } else {
            callback(
                ResultAPI(
                    -8,
                    ResultAPI.Code.AuthV4ProviderLoginError,
                    "Auth Code is empty."
                ),
                null,
                null
            )
        }
    }

    /**
     * Reads the `version` key from a Play Games properties resource. Any failure, such as a null
     * stream, falls back to a class lookup that returns "imported" or "not imported".
     */
    override fun getAuthSDKVersion(): String {
        return try {
            val properties = Properties()
            properties.load(
                Configuration
                    .getContext()
                    .classLoader
                    .getResourceAsStream("play-services-games-v2.properties")
            )

            properties.getProperty("version")
        } catch (e: Throwable) {
            try {
                Class.forName("com.google.android.gms.games.PlayGames")
                "imported"
            } catch (e: Throwable) {
                "not imported"
            }
        }
    }

}
