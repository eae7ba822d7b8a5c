/*
 * Issues the save-data upload call. The URL must be set before super.toCoreRequest builds the
 * body, and response can be read only after toResponse has assigned it, because it is lateinit.
 */
package com.galvivo.protocol.socialotherapi

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

/**
 * @suppress
 */
class SaveDataUpload : SocialOtherApi() {
    lateinit var response: SaveDataUploadResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialOtherApi.saveDataUpload

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = SaveDataUploadResponse(coreResponse)
    }

    class SaveDataUploadResponse(coreResponse: Response) : SocialOtherApiResponse(coreResponse)
}
