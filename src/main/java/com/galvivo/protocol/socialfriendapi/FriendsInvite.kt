/*
 * Calls the friend-invite endpoint and wraps the reply, taking the friend_list array from its
 * content when the base reports success.
 */
package com.galvivo.protocol.socialfriendapi

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager
import org.json.JSONArray

internal class FriendsInvite : SocialFriendApi() {
    lateinit var response: FriendsInviteResponse private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialFriendApi.friendsInvite
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = FriendsInviteResponse(coreResponse)
    }

    internal class FriendsInviteResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse) {
        var friendJsonArray: JSONArray?=null

        init {
            // On failure friendJsonArray stays null. On success it is also null if friend_list is
            // absent, since optJSONArray returns null then.
            if (isSuccess){
                try {
                    friendJsonArray = contentJSONObject.optJSONArray("friend_list")

                } catch (e: Exception) { Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    // -1 marks a parse exception, and errorMsg carries the exception text.
                    errorCode = -1
                    errorMsg = "[Exception] $e"
                }
            }
        }
    }

}
