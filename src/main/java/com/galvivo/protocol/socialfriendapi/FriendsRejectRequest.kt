/*
 * Rejects a friend request. toCoreRequest sets the reject URL, and toResponse wraps the reply in
 * MessageNotiCountResponse, which adds no fields to the base response.
 */
package com.galvivo.protocol.socialfriendapi

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

internal class FriendsRejectRequest : SocialFriendApi() {
    lateinit var response: MessageNotiCountResponse private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialFriendApi.friendsRejectRequest
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        // Built after super.toResponse so the base has processed the reply first.
        response = MessageNotiCountResponse(coreResponse)
    }
    internal class MessageNotiCountResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse) {
        // 나열되는 정보 없음
    }
}
