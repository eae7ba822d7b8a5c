package com.galvivo.protocol.promotionv2

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

/** a click on an image banner; the answer tags the banner's link with the click */
class NewsLogClickBanner : PromotionV2() {

    lateinit var response: NewsLogClickBannerResponse
        private set

    init {
        put(jsonBody, HiveKeys.KEY_pid)
        put(jsonBody, HiveKeys.KEY_content_key)
        put(jsonBody, HiveKeys.KEY_type_webview)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.newsLogClickBanner
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = NewsLogClickBannerResponse(coreResponse)
    }

    class NewsLogClickBannerResponse(coreResponse: Response) : PromotionV2Response(coreResponse) {
        /** the click's id (cid) and tracking tail (tid) */
        val id: String = contentJSONObject.optString("id")
        val tail: String = contentJSONObject.optString("tail")
    }
}
