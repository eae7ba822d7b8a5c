/*
 * Sends a friend request. The URL is set in toCoreRequest before delegating to the base, and
 * toResponse wraps the reply in a response type with no fields of its own.
 */
package com.galvivo.protocol.socialfriendapi

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

internal class FriendsRequest : SocialFriendApi() {
    lateinit var response: FriendsRequestResponse private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialFriendApi.friendsRequest
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = FriendsRequestResponse(coreResponse)
    }

    internal class FriendsRequestResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse) {
        // 나열되는 정보 없음
    }
}
