/*
 * Sends its request to UrlManager.SocialApi.guestStatusSaveData using SocialApi's body encoding,
 * then wraps the reply in a response whose isSuccess depends only on the error_code that
 * SocialApiResponse parses.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class GuestStatusSaveData : SocialApi() {
    lateinit var response: GuestStatusSaveDataResponse

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.guestStatusSaveData
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        // response is lateinit, so reading it before toResponse has run throws.
        response = GuestStatusSaveDataResponse(coreResponse)
    }

    class GuestStatusSaveDataResponse(coreResponse: Response) : SocialApiResponse(coreResponse) {

    }
}
