/*
 * Sends its request to UrlManager.SocialApi.socialConnect through SocialApi's encoding and exposes
 * the reply as a SocialConnectResponse that carries only the shared error_code and error_msg
 * fields.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class SocialConnect : SocialApi() {
    lateinit var response: SocialConnectResponse

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.socialConnect
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = SocialConnectResponse(coreResponse)
    }

    class SocialConnectResponse(coreResponse: Response) : SocialApi.SocialApiResponse(coreResponse) {

    }
}
