/*
 * Fetches the full friend list. toCoreRequest targets the friendsAllV2 URL, and toResponse wraps
 * the reply, keeping the raw friend_list array for callers to parse.
 */
package com.galvivo.protocol.socialfriendapi

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager
import org.json.JSONArray

internal class FriendsAllEx : SocialFriendApi() {
    /**
     * Set only inside toResponse, so reading it before a reply arrives throws
     * UninitializedPropertyAccessException.
     */
    lateinit var response: FriendsAllExResponse private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialFriendApi.friendsAllV2
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = FriendsAllExResponse(coreResponse)
    }

    internal class FriendsAllExResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse) {
        var friendJsonArray: JSONArray?=null

        init {
            if (isSuccess){
                try {
                    // optJSONArray gives null when friend_list is missing or is not an array, so
                    // friendJsonArray can be null even on success.
                    friendJsonArray = contentJSONObject.optJSONArray("friend_list")

                } catch (e: Exception) { Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    errorCode = -1
                    errorMsg = "[Exception] $e"
                }
            }
        }
    }
}
