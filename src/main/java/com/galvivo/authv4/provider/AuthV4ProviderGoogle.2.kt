/*
 * Adapts a pluggable Google sign-in module to the AuthV4 provider interface and reports each
 * outcome as a ResultAPI on the caller's listener. The module is looked up once from
 * HiveModuleManager, and login and logout both depend on it. Login tries a silent sign-in first
 * and falls back to the interactive one. Either success goes through signInSuccessful, which fills
 * the shared provider state (user id, token, name, image, app id, isLogIn) that logout later
 * clears. Friends lists are not supported, and the SDK version is read from a bundled properties
 * resource.
 */
package com.galvivo.authv4.provider

import com.galvivo.AuthV4
import com.galvivo.Configuration
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderGoogleSignIn
import java.util.Properties

internal object AuthV4ProviderGoogle : AuthV4ProviderAdapter(AuthV4.ProviderType.GOOGLE) {
    /**
     * Resolved on first access and then cached; it is null when no module is registered under that
     * class name or the registered module is not a ProviderGoogleSignIn.
     */
    private val googleSignIn: ProviderGoogleSignIn? by lazy {
        (HiveModuleManager.getHiveModule(ProviderGoogleSignIn::class.java.name) as? ProviderGoogleSignIn)
    }

    override fun login(listener: ProviderLoginListener) {
        LoggerImpl.d("[AuthV4GoogleSignIn] login()")

        if (googleSignIn == null) {
            LoggerImpl.w("[AuthV4GoogleSignIn] login - GoogleSignIn does not exist.")
            listener.onProviderLoginListener(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, resultMessage = "GoogleSignIn does not exist."))
            return
        }

        // Checked after the module check, so a missing module reports CommonLibraryMissing rather
        // than a missing key.
        if (!isProvisionalKey) {
            listener.onProviderLoginListener(ResultAPI(-1, ResultAPI.Code.AuthV4ProviderMissingKey, resultMessage = "Provisional key does not exist"))
            return
        }

        googleSignIn?.let { signIn ->
            signIn.silentSignIn { saReturnValue, fReturnValue, googleAccount ->
                // Try silent SignIn first, If it fails call regular signIn()
                if (!saReturnValue || googleAccount == null) {
                    LoggerImpl.w("[AuthV4GoogleSignIn]: silentSignIn failed. : $fReturnValue\n Try signIn.")

                    signIn.signIn { returnValue, resultCode, account ->
                        if (returnValue && account != null) {
                            LoggerImpl.d("[AuthV4GoogleSignIn] signIn Success.")
                            signInSuccessful(account, listener)
                        } else {
                            LoggerImpl.w("[AuthV4GoogleSignIn] signIn failed. : $resultCode")
                            listener.onProviderLoginListener(ResultAPI(-8, ResultAPI.Code.AuthV4GoogleResponseFailLogin, resultMessage = resultCode))
                        }
                    }
                    // Without this return, the code would go on to the success path below with a
                    // failed or null account.
                    return@silentSignIn
                }

                LoggerImpl.d("[AuthV4GoogleSignIn] silentSignIn Success.")
                signInSuccessful(googleAccount, listener)
            }
        } ?: kotlin.run {
            listener.onProviderLoginListener(ResultAPI(-1, ResultAPI.Code.AuthV4GoogleNotSupported, resultMessage = "Create the Google Api Client failed."))
            return
        }
    }

    /**
     * Sets isLogIn before notifying the listener, so the listener already sees the logged-in
     * state; a null openId is stored as an empty string.
     */
    internal fun signInSuccessful(account: ProviderGoogleSignIn.GoogleAccount, listener: ProviderLoginListener) {
        with(myProviderInfo) {
            providerUserId = account.openId ?: ""
        }

        userToken = account.openIdToken
        userName = account.displayName
        userProfileImage = account.photoUrl

        with(myProviderInfo) {
            providerAppId = googleSignIn?.googleAppId
        }

        isLogIn = true
        listener.onProviderLoginListener(ResultAPI(0, ResultAPI.Code.Success))

        LoggerImpl.d("[AuthV4GoogleSignIn] signInSuccessful: $myProviderInfo")
    }

    override fun logout(listener: ProviderLogoutListener) {
        LoggerImpl.d("[AuthV4GoogleSignIn] logout()")

        // This guard means a logout with no prior successful login never reaches the module.
        if (!isLogIn) {
            listener.onProviderLogoutListener(ResultAPI<Void>(-6, ResultAPI.Code.AuthV4GoogleNeedSignIn, resultMessage = "Failed Sign-Out. Need Google Sign-In first."))
            return
        }

        googleSignIn?.let { signIn ->
            signIn.signOut { saReturnValue, fReturnValue ->
                if (saReturnValue) {
                    LoggerImpl.d("[AuthV4GoogleSignIn] signOut Success.")
                    // Resets exactly the fields that signInSuccessful filled; on failure, all
                    // login state is left unchanged.
                    with(myProviderInfo) {
                        providerUserId = ""
                    }

                    userToken = null
                    userName = null
                    userProfileImage = null

                    with(myProviderInfo) {
                        providerAppId = null
                    }

                    isLogIn = false
                    listener.onProviderLogoutListener(ResultAPI(0, ResultAPI.Code.Success))
                } else {
                    LoggerImpl.d("[AuthV4GoogleSignIn] signOut failed.")
                    listener.onProviderLogoutListener(ResultAPI<Void>(-8, ResultAPI.Code.AuthV4GoogleResponseFailLogout, resultMessage = fReturnValue))
                }
            }
        } ?: kotlin.run {
            listener.onProviderLogoutListener(ResultAPI(-1, ResultAPI.Code.AuthV4GoogleNotSupported, resultMessage = "Create the Google Api Client failed."))
            return
        }
    }

    /**
     * The flag is ignored, and the call behaves like the plain logout.
     */
    override fun logout(logoutListener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
        logout(logoutListener)
    }

    /**
     * Example: with no module the chain yields null, isNullOrBlank() is true, so the key is
     * reported as absent.
     */
    override val isProvisionalKey get() = googleSignIn?.googleServerClientId.isNullOrBlank().not()

    override fun getFriends(listener: ProviderFriendsListener) {
        LoggerImpl.w("[AuthV4GoogleSignIn] getFriends() - Google is not supported provider.")
        // Posted to the main-thread handler, so the callback arrives asynchronously even though
        // the result is fixed.
        mainThreadHandler.post {
            listener.onProviderFriendsListener(ResultAPI(-2, ResultAPI.Code.AuthV4ProviderNotSupportGetFriends, resultMessage = "[AuthV4GoogleSignIn] getFriends() - Google is not supported provider."), null)
        }
    }

    override fun getAuthSDKVersion(): String {
        try {
            val properties = Properties()
            // If the resource is absent, the stream is null and load throws, which falls through
            // to the class-presence check below.
            val propertiesFile = Configuration.getContext().classLoader.getResourceAsStream("play-services-auth.properties")
            properties.load(propertiesFile)
            return properties.getProperty("version")
        } catch (e: Throwable) {
            try {
                // Reports only whether the Google sign-in client class can be loaded, not its
                // version.
                Class.forName("com.google.android.gms.auth.api.signin.GoogleSignInClient")
                return "imported"
            } catch (e: Throwable) {
                return "not imported"
            }
        }
    }
}
