package com.galvivo.promotion

import com.galvivo.HiveActivity
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.promotion.GoogleInAppReview
import com.galvivo.protocol.promotionv2.Review

/** the store's own review sheet, when the server says to ask now */
internal object PromotionImplShowNativeReviewClosure : (Review) -> Unit {
    override fun invoke(review: Review) {
        if (!review.response.isSuccess || review.response.state != 1) {
            LoggerImpl.w("[Promotion::showNativeReview] not now : ${review.response}")
            return
        }
        val inAppReview = HiveModuleManager.getHiveModule(GoogleInAppReview::class.java.name) as? GoogleInAppReview
        if (inAppReview == null) {
            LoggerImpl.w("[Promotion::showNativeReview] Google in-app review module is missing")
            return
        }
        inAppReview.launchReviewFlow(HiveActivity.getRecentActivity())
    }
}
