package com.galvivo

import com.galvivo.logger.LoggerImpl
import com.galvivo.social.SocialFacebookImpl

/**
 * Facebook as a social network: the player's profile and friends, requests, invitations and posts.
 */
object SocialFacebook {
    @JvmStatic val TAG: String = SocialFacebook::class.java.simpleName

    /** a Facebook user's profile */
    class ProfileFacebook {
        @JvmField var uid: String = ""
        @JvmField var email: String = ""
        @JvmField var username: String = ""
        @JvmField var profileImageUrl: String = ""
    }

    /** a game request's content and, when given, its recipients */
    class SocialFacebookMessage {
        @JvmField var message: String? = null
        @JvmField var dialogTitle: String? = null
        @JvmField var data: String? = null
        @JvmField var recipients: Array<String>? = null
    }

    fun interface ProfileListener {
        fun onProfile(result: ResultAPI, profiles: List<ProfileFacebook>?)
    }

    fun interface SocialRequestListener {
        fun onComplete(result: ResultAPI, response: String?)
    }

    fun interface SendMessageFacebookListener {
        fun onSendMessageFacebook(result: ResultAPI)
    }

    fun interface ShowInvitationDialogListener {
        fun onShowInvitationDialog(result: ResultAPI, recipients: List<String>?)
    }

    fun interface PostFacebookListener {
        fun onPostFacebook(result: ResultAPI)
    }

    private val facebook: SocialFacebookImpl get() = SocialFacebookImpl.getInstance()

    @JvmStatic
    fun getMyProfile(listener: ProfileListener) {
        LoggerImpl.apiCalledLog(TAG, "")
        facebook.getMyProfile(listener)
    }

    @JvmStatic
    fun getFriends(listener: ProfileListener) {
        LoggerImpl.apiCalledLog(TAG, "")
        facebook.getFriends(listener)
    }

    @JvmStatic
    fun sendMessage(message: SocialFacebookMessage, listener: SendMessageFacebookListener) {
        LoggerImpl.apiCalledLog(TAG, "")
        facebook.sendMessageFacebook(message, listener)
    }

    @JvmStatic
    fun showInvitationDialog(message: SocialFacebookMessage, listener: ShowInvitationDialogListener) {
        LoggerImpl.apiCalledLog(TAG, "")
        facebook.showInvitationDialog(message, listener)
    }

    @JvmStatic
    fun postFacebook(contentURL: String, listener: PostFacebookListener) {
        LoggerImpl.apiCalledLog(TAG, "contentURL = $contentURL")
        facebook.postFacebook(contentURL, listener)
    }
}
