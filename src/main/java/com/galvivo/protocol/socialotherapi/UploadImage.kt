/*
 * Sends the image upload call through the SocialOtherApi encoding. In toResponse it wraps the
 * reply in UploadImagedResponse, whose success depends only on the error_code parsed by
 * SocialOtherApiResponse.
 */
package com.galvivo.protocol.socialotherapi

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class UploadImage : SocialOtherApi() {
    lateinit var response: UploadImagedResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialOtherApi.uploadImage

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = UploadImagedResponse(coreResponse)
    }

    class UploadImagedResponse(coreResponse: Response) : SocialOtherApiResponse(coreResponse)
}
