/*
 * Fetches the in-game friend list. The request targets the friendsInGameV2 URL, and the reply
 * keeps friend_list as a raw JSONArray that is left unparsed here.
 */
package com.galvivo.protocol.socialfriendapi

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager
import org.json.JSONArray

internal class FriendsInGameEx : SocialFriendApi() {
    lateinit var response: FriendsInGameExResponse private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialFriendApi.friendsInGameV2
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        // super.toResponse runs before the wrapper is built, and the lateinit response is assigned
        // only here.
        response = FriendsInGameExResponse(coreResponse)
    }

    internal class FriendsInGameExResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse) {
        var friendJsonArray: JSONArray?=null

        init {
            if (isSuccess){
                try {
                    friendJsonArray = contentJSONObject.optJSONArray("friend_list")

                } catch (e: Exception) { Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    // Any exception while reading is logged as a warning and turns the response
                    // into a failure, with errorCode -1 and the exception text in errorMsg.
                    errorCode = -1
                    errorMsg = "[Exception] $e"
                }
            }
        }
    }
}
