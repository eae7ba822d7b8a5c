/*
 * Calls the friendsFacebookRequest endpoint and wraps the reply. The reply has no fields beyond
 * the base response, so only the base's success and error fields describe the outcome.
 */
package com.galvivo.protocol.socialfriendapi

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

internal class FriendsFacebookRequest : SocialFriendApi() {
    lateinit var response: FriendsFacebookRequestResponse private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialFriendApi.friendsFacebookRequest
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        // The base handles the reply first, then the wrapper is built.
        response = FriendsFacebookRequestResponse(coreResponse)
    }

    internal class FriendsFacebookRequestResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse) {
        // 나열되는 정보 없음
    }
}
