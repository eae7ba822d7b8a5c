/*
 * Fetches the news banner list: toCoreRequest serializes jsonBody as the body for the banner-list
 * URL, and toResponse parses the reply, where the payload's own result_code decides success.
 */
package com.galvivo.protocol.promotionv2.newsv2

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse
import com.galvivo.protocol.UrlManager
import org.json.JSONArray

internal class BannerList : ProtocolRequest() {

    lateinit var response: BannerListResponse

    class BannerListResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {

        var bannerList: JSONArray? = null

        var count: Int = -1

        var resultCode: Int = -1

        var resultMessage: String = ""

        /**
         * True only for a result_code of 200; a failed transport or a parse error leaves it at -1.
         */
        override val isSuccess: Boolean get() {
            return resultCode == 200
        }

        init {
            try {
                // Fields are read only for a successful core response; getJSONArray and getInt
                // throw on a missing or mistyped key.
                if (coreResponse.isSuccess) {
                    bannerList = contentJSONObject.getJSONArray("banner")
                    count = contentJSONObject.getInt("count")
                    resultCode = contentJSONObject.getInt("result_code")
                    resultMessage = contentJSONObject.optString("result_message")
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                // Undoes a partial parse: if banner was read but count is missing, bannerList goes
                // back to null.
                bannerList = null
                count = -1
                resultCode = -1
                resultMessage = "[Exception] $e"
            }
        }
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.bannerList
        coreRequest.body = jsonBody.toString().toByteArray()
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = BannerListResponse(coreResponse)
    }
}
