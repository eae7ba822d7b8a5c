/*
 * Requests the received friend-request list and wraps the reply. The response class declares
 * nothing of its own, so only base fields are available and no list content is read here.
 */
package com.galvivo.protocol.socialfriendapi

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

internal class FriendsReceiveList : SocialFriendApi() {
    lateinit var response: FriendsReceiveListResponse private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialFriendApi.friendsReceiveList
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = FriendsReceiveListResponse(coreResponse)
    }


    internal class FriendsReceiveListResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse) {

    }
}
