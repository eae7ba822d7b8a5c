package com.galvivo.promotion

import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

class PromotionImplHandlePromotionViewNativeSchemeClosure2 internal constructor() : Promotion.PromotionViewListener {
    override fun onPromotionView(result: ResultAPI, promotionEventType: Promotion.PromotionViewResultType) {
        LoggerImpl.i("[Promotion] handlePromotionViewNativeScheme showOfferwall(result: $result, type: $promotionEventType)")
    }
}
