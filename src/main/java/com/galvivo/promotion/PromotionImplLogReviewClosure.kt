package com.galvivo.promotion

import com.galvivo.logger.LoggerImpl

internal object PromotionImplLogReviewClosure : (PromotionNetwork.Api) -> Unit {
    override fun invoke(api: PromotionNetwork.Api) {
        LoggerImpl.d("[Promotion::logReview] ${api.response}")
    }
}
