package com.galvivo.protocol.promotionv2

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

/** whether to ask the player for a review now, and with which popup */
class Review : PromotionV2() {

    lateinit var response: ReviewResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.review
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = ReviewResponse(coreResponse)
    }

    override fun toString(): String = "Review(${if (this::response.isInitialized) response.contentString else ""})"

    class ReviewResponse(coreResponse: Response) : PromotionV2Response(coreResponse) {
        /** 1: ask now */
        val state: Int = contentJSONObject.optInt("state")
        /** 0: the store's review popup, else the custom one */
        val useCustomReview: Int = contentJSONObject.optInt("use_custom_review")
        /** the store page */
        val url: String = contentJSONObject.optString("url")
        val labelTitle: String = contentJSONObject.optString("label_title")
        val labelMsg: String = contentJSONObject.optString("label_msg")
        val customReview: CustomReview? = contentJSONObject.optJSONObject("custom_review")?.let { CustomReview(it) }
    }

    class CustomReview(json: JSONObject) {
        val title: String = json.optString("title")
        val msg: String = json.optString("msg")
        val portImage: String = json.optString("port_image")
        val landImage: String = json.optString("land_image")
        val imageAlignmentRight: Int = json.optInt("image_alignment_right")
        val customButtonMsg: String = json.optString("custom_button_msg")
        val customButtonUrl: String = json.optString("custom_button_url")
        val reviewButtonMsg: String = json.optString("review_button_msg")
        val reviewButtonUrl: String? = json.optString("review_button_url").ifBlank { null }
    }
}
