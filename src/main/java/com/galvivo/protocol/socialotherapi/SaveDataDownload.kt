/*
 * Issues the save-data download call through SocialOtherApi, where the caller's requestType
 * decides the body encoding. The reply type adds no fields of its own, so only the base parse of
 * error_code and error_msg runs.
 */
package com.galvivo.protocol.socialotherapi

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

/**
 * @suppress
 */
class SaveDataDownload : SocialOtherApi() {
    lateinit var response: SaveDataDownloadResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialOtherApi.saveDataDownload

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = SaveDataDownloadResponse(coreResponse)
    }

    class SaveDataDownloadResponse(coreResponse: Response) : SocialOtherApiResponse(coreResponse)
}
