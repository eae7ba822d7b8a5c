/*
 * Sends the login request to its UrlManager endpoint and keeps the reply. The URL must be set
 * before the SocialApi base builds the request. SocialApiResponse parses the reply, and no extra
 * fields are read.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

internal class AcaLoginPlayGamesService: SocialApi() {
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.acaLoginPlayGamesService
        return super.toCoreRequest()
    }

    lateinit var response: AcaLoginPlayGamesServiceResponse
        private set
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AcaLoginPlayGamesServiceResponse(coreResponse)
    }

    internal class AcaLoginPlayGamesServiceResponse(coreResponse: Response): SocialApiResponse(coreResponse) {
    }
}
