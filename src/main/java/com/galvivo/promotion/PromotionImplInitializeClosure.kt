/*
 * Handles the promotion initialize response: a failure only logs a warning, while a success checks
 * whether the first web view entry is an offerwall and, if so, stores that entry's state as the
 * promotion.offerwall_state property and writes the properties out.
 */
package com.galvivo.promotion

import com.galvivo.Promotion
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.promotionv2.Init

internal object PromotionImplInitializeClosure : (Init, Int, ArrayList<PromotionNetwork.WebViewInfo>) -> Unit {
    override fun invoke(apiRequest: Init, requestId: Int, webViewInfoArrayList: ArrayList<PromotionNetwork.WebViewInfo>) {
        if (apiRequest.response.isFailure()) {
            LoggerImpl.w("[Promotion::initialize] request failed")
        }
        else {
            // check offerwall state
            LoggerImpl.i("[Promotion::initialize] success")
            // Only the first entry is inspected, so the list is expected to hold at least one item
            // on success.
            if (webViewInfoArrayList[0].typeWebView == Promotion.PromotionWebviewType.OFFERWALL.value) {
                Property.INSTANCE.setValue("promotion.offerwall_state", webViewInfoArrayList[0].state.toString())
                Property.INSTANCE.writeProperties()
            }
        }
    }
}
