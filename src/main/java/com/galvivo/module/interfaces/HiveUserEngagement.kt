package com.galvivo.module.interfaces

import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.module.HiveModule
import org.json.JSONObject

/** the user-engagement module (deep links, interwork events, coupons) that promotion hands its schemes to */
interface HiveUserEngagement : HiveModule {
    fun processUri(uri: String): Boolean
    fun setEngagementReady(bReady: Boolean): ResultAPI
    fun setEngagementListener(listener: Promotion.EngagementListener)
    fun isEventValid(uri: String): Boolean
    fun isReadyToProcess(): Boolean
    /** [postData] with the pending event's query parameters added */
    fun appendEventQueryParameters(postData: JSONObject): JSONObject?
    fun consumeCoupon(couponCode: String, additionalInfo: String, listener: CouponListener)

    /** told the result of consumeCoupon */
    interface CouponListener

    /** the interwork APIs promotion treats apart: they open over the news screen instead of closing it */
    enum class InterworkApi(val value: String) {
        OFFERWALLSHOW("offerwallshow"),
        PROMOTIONOFFERWALL("promotionofferwall");

        companion object {
            /** the API named by an interwork scheme's path ("/offerwallshow") */
            fun getInterworkApi(path: String): InterworkApi? = values().firstOrNull { it.value == path.trim('/').lowercase() }
        }
    }
}
