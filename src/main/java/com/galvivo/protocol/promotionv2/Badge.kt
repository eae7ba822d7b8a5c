package com.galvivo.protocol.promotionv2

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager
import org.json.JSONArray

/** the red dots: contents updated since the player last opened them */
class Badge : PromotionV2() {

    lateinit var response: BadgeResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.badge
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = BadgeResponse(coreResponse)
    }

    class BadgeResponse(coreResponse: Response) : PromotionV2Response(coreResponse) {
        /** {target, contentsKey, badgeType} each */
        val badgeJsonArray: JSONArray? = contentJSONObject.optJSONArray("badge")
    }
}
