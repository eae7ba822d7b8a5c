/*
 * Sends a social API request to the wallWrite URL without adding any body fields, and exposes the
 * reply as WallWriteResponse, which adds nothing to SocialApiResponse.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class WallWrite : SocialApi() {

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.wallWrite
        return super.toCoreRequest()
    }

    /**
     * This is lateinit, so reading it before toResponse runs throws.
     */
    lateinit var response: WallWriteResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = WallWriteResponse(coreResponse)
    }

    class WallWriteResponse(coreResponse: Response) : SocialApiResponse(coreResponse)
}
