/*
 * Adapts the Facebook social layer, reached through SocialFacebookImpl, to the AuthV4 provider
 * interface as a singleton. login fetches the user's own profile, stores its uid in myProviderInfo
 * and caches the profile, then maps social error codes to AuthV4 codes before passing the result
 * to toMainThread. getProfile copies the name and image URL from that cached profile, so it shows
 * nothing until a login has stored one. The login flag and token are read again from the social
 * layer on every get, and logout disconnects and clears the uid.
 */
package com.galvivo.authv4.provider

import android.text.TextUtils
import com.facebook.FacebookSdk
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.SocialFacebook
import com.galvivo.logger.LoggerImpl
import com.galvivo.social.SocialFacebookImpl

object AuthV4ProviderFacebook : AuthV4ProviderAdapter(AuthV4.ProviderType.FACEBOOK) {
    private var token: String? = null
    private var loggedIn = false
    private var profileFacebook: SocialFacebook.ProfileFacebook? = null

    override var isLogIn: Boolean
        get() {
            // Each read overwrites the backing field with the social layer's connection state, so
            // a value written through the setter lasts only until the next read.
            loggedIn = SocialFacebookImpl.getInstance().isConnected
            return loggedIn
        }
        set(value) {
            loggedIn = value
        }

    override var userToken: String?
        get() {
            // The token is fetched from the social layer on every read, which replaces any value
            // assigned through the setter.
            token = SocialFacebookImpl.getInstance().accessToken
            return token
        }
        set(value) {
            token = value
        }

    override fun login(listener: ProviderLoginListener) {
        LoggerImpl.d(AuthV4.TAG, "[Provider Facebook] Login")

        SocialFacebookImpl.getInstance().getMyProfile { resultAPI, profileFacebooks ->
            var result = resultAPI
            LoggerImpl.d(AuthV4.TAG, "[Provider Facebook] Login$result")

            if (result.isSuccess && profileFacebooks != null) {
                // The code accepts only a response with exactly one profile. An empty or
                // multi-profile list leaves providerUserId unchanged, and the emptiness check
                // below then decides the result.
                if (profileFacebooks.isNotEmpty() && profileFacebooks.size == 1) {
                    val selectedFriend = profileFacebooks[0]
                    myProviderInfo.providerUserId = selectedFriend.uid
                    isLogIn = true
                    profileFacebook = selectedFriend
                }

                // This check runs even after a profile was stored. If providerUserId is still null
                // or empty, a successful social result becomes -8
                // AuthV4FacebookInvalidResponseData.
                if (TextUtils.isEmpty(myProviderInfo.providerUserId)) {
                    result = ResultAPI(
                        -8,
                        ResultAPI.Code.AuthV4FacebookInvalidResponseData,
                        "facebook profile uid is empty."
                    )
                }
            } else {
                // A cancel becomes -6 AuthV4FacebookCancel. A response failure becomes -8
                // AuthV4FacebookResponseError and keeps the original message. Any other failure
                // code passes through unchanged.
                if (result.code == ResultAPI.Code.SocialFacebookCancelGetProfile) {
                    result = ResultAPI(
                        -6,
                        ResultAPI.Code.AuthV4FacebookCancel,
                        "Login is canceled!"
                    )
                } else if (result.code == ResultAPI.Code.SocialFacebookResponseFailGetProfile) {
                    result = ResultAPI(
                        -8,
                        ResultAPI.Code.AuthV4FacebookResponseError,
                        result.errorMessage
                    )
                }
            }

            LoggerImpl.dL(AuthV4.TAG, "[Provider Facebook] providerInfo: $myProviderInfo")
            LoggerImpl.dR(AuthV4.TAG, "[Provider Facebook] providerInfo")
            toMainThread(result, listener)
        }
    }

    override val isProvisionalKey: Boolean
        get() = true

    override fun logout(listener: ProviderLogoutListener) {
        LoggerImpl.d(AuthV4.TAG, "[Provider Facebook] Logout")
        SocialFacebookImpl.getInstance().disconnect()
        // With the uid cleared, the next login's emptiness check depends only on the new profile.
        myProviderInfo.providerUserId = ""
        isLogIn = false
        toMainThread(ResultAPI(), listener)
    }

    override fun logout(listener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
        if (bRemoveProviderAlso) {
            logout(listener)
        } else {
            logout(listener)
        }
    }

    override fun getProfile() {
        getProfile(null)
    }

    override fun getProfile(listener: ProviderGetProfileListener?) {
        LoggerImpl.i(AuthV4.TAG, "[Provider $idpType] getProfile.")

        // If login has not cached a profile, both fields become null.
        userProfileImage = profileFacebook?.profileImageUrl
        userName = profileFacebook?.username

        // The adapter's getProfile runs only after the fields are filled, so it sees the cached
        // values.
        super.getProfile(listener)
    }

    override fun getFriends(listener: ProviderFriendsListener) {
        LoggerImpl.d(AuthV4.TAG, "[Provider Facebook] getFriends")

        SocialFacebookImpl.getInstance().getFriends { resultAPI, profileFacebooks ->
            var result: ResultAPI
            var ids: ArrayList<String>? = null
            // ids is created only on success. A failed call gives the listener null ids with -8
            // AuthV4FacebookResponseFailGetFriends.
            if (resultAPI.isSuccess) {
                ids = ArrayList()

                if (profileFacebooks != null &&
                    profileFacebooks.isNotEmpty() &&
                    profileFacebooks.size > 0
                ) {
                    for (profileFacebook in profileFacebooks) {
                        ids.add(profileFacebook.uid)
                    }
                    result = ResultAPI()
                } else {
                    LoggerImpl.w(AuthV4.TAG, "[Provider Facebook] getFriends Friend : 0.")
                    result = ResultAPI(
                        0,
                        ResultAPI.Code.Success,
                        "[Provider Facebook] getFriends Friend : 0."
                    )
                }
            } else {
                LoggerImpl.w(AuthV4.TAG, "[Provider Facebook] getFriends Fail.")
                result = ResultAPI(
                    -8,
                    ResultAPI.Code.AuthV4FacebookResponseFailGetFriends,
                    "[Provider Facebook] getFriends Fail."
                )
            }

            val finalResult = result
            val finalIds = ids

            mainThreadHandler.post {
                listener.onProviderFriendsListener(
                    finalResult,
                    finalIds
                )
            }
        }
    }

    /**
     * Gives the SDK version followed by ", (graphAPI : ", the Graph API version and ")". If either
     * call throws, it tries to load the SDK class by name and returns "imported" or "not
     * imported".
     */
    override fun getAuthSDKVersion(): String = try {
            FacebookSdk.getSdkVersion() + ", (graphAPI : " + FacebookSdk.getGraphApiVersion() + ")"
        } catch (e: Throwable) {
            try {
                Class.forName("com.facebook.FacebookSdk")
                "imported"
            } catch (e: Throwable) {
                "not imported"
            }
        }
}
