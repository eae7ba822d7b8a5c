/*
 * Sends its request to a URL chosen from subPath, using SocialApi's body encoding, and exposes a
 * reply that carries only the shared error fields.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class UndefinedRequest : SocialApi() {
    lateinit var response: UndefinedRequestResponse

    override fun toCoreRequest(): Request {
        // A blank subPath, whether empty or spaces only, targets deviceRegistered. Otherwise
        // subPath is appended with no separator, so it must carry its own.
        coreRequest.url = if (subPath.isBlank()) {
            UrlManager.SocialApi.deviceRegistered
        } else {
            UrlManager.SocialApi.undefinedRequest + subPath
        }
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = UndefinedRequestResponse(coreResponse)
    }

    class UndefinedRequestResponse(coreResponse: Response) : SocialApi.SocialApiResponse(coreResponse) {

    }
}
