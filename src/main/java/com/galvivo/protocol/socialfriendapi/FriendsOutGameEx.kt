/*
 * Fetches the out-of-game friend list. toCoreRequest sets the friendsOutGameV2 URL before
 * delegating to the base, and toResponse wraps the reply, holding friend_list as an unparsed
 * JSONArray.
 */
package com.galvivo.protocol.socialfriendapi

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager
import org.json.JSONArray

internal class FriendsOutGameEx : SocialFriendApi() {
    /**
     * Assigned in toResponse; touching it before then throws UninitializedPropertyAccessException.
     */
    lateinit var response: FriendsOutGameExResponse private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialFriendApi.friendsOutGameV2
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = FriendsOutGameExResponse(coreResponse)
    }


    internal class FriendsOutGameExResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse) {
        var friendJsonArray: JSONArray?=null

        init {
            if (isSuccess){
                try {
                    // Read only after isSuccess, so a failed reply leaves the array null.
                    friendJsonArray = contentJSONObject.optJSONArray("friend_list")

                } catch (e: Exception) { Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    errorCode = -1
                    errorMsg = "[Exception] $e"
                }
            }
        }
    }
}
