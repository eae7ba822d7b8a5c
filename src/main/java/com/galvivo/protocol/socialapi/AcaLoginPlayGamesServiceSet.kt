/*
 * Sends the login set request to its UrlManager endpoint and keeps the reply. The URL is assigned
 * before the SocialApi base builds the request. The reply is parsed only by SocialApiResponse.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

internal class AcaLoginPlayGamesServiceSet: SocialApi() {
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.acaLoginPlayGamesServiceSet
        return super.toCoreRequest()
    }

    lateinit var response: AcaLoginPlayGamesServiceSetResponse
        private set
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AcaLoginPlayGamesServiceSetResponse(coreResponse)
    }

    class AcaLoginPlayGamesServiceSetResponse(coreResponse: Response): SocialApiResponse(coreResponse) {
    }
}
