/*
 * Issues the save-data delete call by pointing the shared SocialOtherApi encoding at the
 * saveDataDelete URL. The reply type adds nothing beyond errorCode and errorMsg, so callers check
 * isSuccess.
 */
package com.galvivo.protocol.socialotherapi

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

/**
 * @suppress
 */
class SaveDataDelete : SocialOtherApi() {
    lateinit var response: SaveDataDeleteResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialOtherApi.saveDataDelete

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = SaveDataDeleteResponse(coreResponse)
    }

    class SaveDataDeleteResponse(coreResponse: Response) : SocialOtherApiResponse(coreResponse)
}
