/*
 * Signs a user in to the Google provider through an optional Google Sign-In module, which is
 * looked up once when first used. `login` first checks that the module is present and that its
 * server client id is set. It then tries a silent sign-in and falls back to the interactive
 * `signIn`. A successful account goes through `signInSuccessful`, which fills the inherited
 * provider state and sets `isLogIn`. `logout` calls the module's `signOut` only when `isLogIn` is
 * true, and it clears that same state only after the sign-out succeeds.
 */
package com.galvivo.authv4.provider

import com.galvivo.AuthV4
import com.galvivo.Configuration
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderGoogleSignIn

/**
 * Google Sign-In AuthV4 Provider
 */
internal object AuthV4ProviderGoogle : AuthV4ProviderAdapter(AuthV4.ProviderType.GOOGLE) {

    /**
     * The lazy block runs once, and `as?` yields null when the module is absent or has another
     * type. Because `lazy` caches its result, a null is kept for the life of this object and every
     * later null check sees the same answer.
     */
    private val googleSignIn by lazy {
        val googleSignInClassName = ProviderGoogleSignIn::class.java.name
        HiveModuleManager.getHiveModule(googleSignInClassName) as? ProviderGoogleSignIn
    }

    override fun login(listener: ProviderLoginListener) {

        LoggerImpl.d("[AuthV4GoogleSignIn] login()")

        // This check comes before the key check, so a missing module reports -13
        // CommonLibraryMissing and never reaches the key error.
        if (googleSignIn == null) {
            LoggerImpl.w("[AuthV4GoogleSignIn] login - GoogleSignIn does not exist.")

            listener.onProviderLoginListener(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing,
                    "GoogleSignIn does not exist."
                )
            )
            return
        }

        // `isProvisionalKey` is false when the module is null or its server client id is null or
        // blank, so a configured module without that id stops here with -1.
        if (!isProvisionalKey) {
            listener.onProviderLoginListener(
                ResultAPI(
                    -1,
                    ResultAPI.Code.AuthV4ProviderMissingKey,
                    "Provisional key does not exist"
                )
            )
            return
        }

        if (googleSignIn != null) {
            // One non-null reference is taken here and used by both nested callbacks, so the
            // fallback `signIn` calls the same module as `silentSignIn`.
            val signIn = googleSignIn!!
            // silent sign-in first; when it fails, Google's account chooser
            signIn.silentSignIn { isSuccessful, message, account ->
                if (isSuccessful && account != null) {
                    LoggerImpl.d("[AuthV4GoogleSignIn] silentSignIn Success.")
                    signInSuccessful(account, listener)
                    // Returning from the lambda stops the fallback, so a silent success never
                    // opens the interactive `signIn`.
                    return@silentSignIn
                }
                LoggerImpl.w("[AuthV4GoogleSignIn]: silentSignIn failed. : $message\n Try signIn.")

                // The interactive attempt runs only after a silent failure; its `resultCode`
                // becomes the message of the -8 failure result.
                signIn.signIn { signInSuccessful, resultCode, signInAccount ->
                    if (signInSuccessful && signInAccount != null) {
                        LoggerImpl.d("[AuthV4GoogleSignIn] signIn Success.")
                        signInSuccessful(signInAccount, listener)
                    } else {
                        LoggerImpl.w("[AuthV4GoogleSignIn] signIn failed. : $resultCode")
                        listener.onProviderLoginListener(
                            ResultAPI(
                                -8,
                                ResultAPI.Code.AuthV4GoogleResponseFailLogin,
                                resultCode
                            )
                        )
                    }
                }
            }
        } else {
            listener.onProviderLoginListener(
                ResultAPI(
                    -1,
                    ResultAPI.Code.AuthV4GoogleNotSupported,
                    "Create the Google Api Client failed."
                )
            )
        }
    }

    /**
     * Copies the account fields into the inherited provider state and then reports success. The
     * listener is called after `isLogIn` is set, so it already sees the logged-in state.
     */
    internal fun signInSuccessful(
        account: ProviderGoogleSignIn.GoogleAccount,
        listener: ProviderLoginListener
    ) {

        // A null `openId` is stored as "" rather than null, which matches the "" that `logout`
        // writes back.
        myProviderInfo.providerUserId = account.openId ?: ""

        userToken = account.openIdToken
        userName = account.displayName
        userProfileImage = account.photoUrl
        // This is read from the module at call time and is null when the module is missing.
        myProviderInfo.providerAppId = googleSignIn?.googleAppId
        isLogIn = true

        listener.onProviderLoginListener(
            ResultAPI(
                0,
                ResultAPI.Code.Success
            )
        )

        LoggerImpl.d("[AuthV4GoogleSignIn] signInSuccessful: $myProviderInfo")

    }

    override fun logout(listener: ProviderLogoutListener) {

        LoggerImpl.d("[AuthV4GoogleSignIn] logout()")

        // When not logged in, the module is never called and the result is -6
        // AuthV4GoogleNeedSignIn.
        if (isLogIn) {
            if (googleSignIn != null) {
                googleSignIn!!.signOut { isSuccessful, message ->
                    if (isSuccessful) {
                        LoggerImpl.d("[AuthV4GoogleSignIn] signOut Success.")
                        // State is reset only on a successful `signOut`; on failure every field
                        // keeps its logged-in value.
                        myProviderInfo.providerUserId = ""
                        myProviderInfo.providerAppId = null
                        userName = null
                        userProfileImage = null
                        userToken = null
                        isLogIn = false
                        listener.onProviderLogoutListener(ResultAPI(0, ResultAPI.Code.Success))
                    } else {
                        LoggerImpl.d("[AuthV4GoogleSignIn] signOut failed.")
                        listener.onProviderLogoutListener(
                            ResultAPI(
                                -8,
                                ResultAPI.Code.AuthV4GoogleResponseFailLogout,
                                message
                            )
                        )
                    }
                }
            } else {
                listener.onProviderLogoutListener(
                    ResultAPI(
                        -1,
                        ResultAPI.Code.AuthV4GoogleNotSupported,
                        "Create the Google Api Client failed."
                    )
                )
            }
        } else {
            listener.onProviderLogoutListener(
                ResultAPI(
                    -6,
                    ResultAPI.Code.AuthV4GoogleNeedSignIn,
                    "Failed Sign-Out. Need Google Sign-In first."
                )
            )
        }
    }

    override fun logout(logoutListener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
        // Both overloads behave the same whatever `bRemoveProviderAlso` holds.
        logout(logoutListener)
    }

    override val isProvisionalKey: Boolean
        get() = googleSignIn?.googleServerClientId?.isNotBlank() ?: false

    override fun getFriends(listener: ProviderFriendsListener) {
        LoggerImpl.w("[AuthV4GoogleSignIn] getFriends() - Google is not supported provider.")

        // The result is posted through `mainThreadHandler` rather than passed inline, so the
        // listener runs after `getFriends` returns, and it always gets -2 with a null list.
        mainThreadHandler.post {
            listener.onProviderFriendsListener(
                result = ResultAPI(
                    -2,
                    ResultAPI.Code.AuthV4ProviderNotSupportGetFriends,
                    "[AuthV4GoogleSignIn] getFriends() - Google is not supported provider."
                ),
                providerFriendsList = null
            )
        }
    }

    /**
     * Reads the `version` key from a properties resource on the class loader. If that resource is
     * missing, `load` throws on the null stream and the catch falls back to a class lookup, which
     * returns "imported" or "not imported".
     */
    override fun getAuthSDKVersion(): String {
        return try {
            val properties = java.util.Properties()
            properties.load(
                Configuration
                    .getContext()
                    .classLoader
                    .getResourceAsStream("play-services-auth.properties")
            )

            properties.getProperty("version")
        } catch (e: Throwable) {
            try {
                Class.forName("com.google.android.gms.auth.api.signin.GoogleSignInClient")
                "imported"
            } catch (e: Throwable) {
                "not imported"
            }
        }
    }
}
