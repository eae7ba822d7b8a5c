package com.galvivo.promotion

import android.content.Intent
import android.net.Uri
import com.galvivo.HiveActivity
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.core.startActivityCatching
import com.galvivo.promotion.ui.customreview.CustomReview
import com.galvivo.promotion.ui.customreview.PromotionCustomReviewListener
import com.galvivo.protocol.promotionv2.Review

/** the custom review popup's buttons: each choice is logged, the custom button opens its page */
internal class PromotionImplShowHiveCustomReviewClosure1x1(
    private val listener: Promotion.PromotionViewListener?,
    private val review: Review,
    private val customReview: Review.CustomReview,
    private val custom: CustomReview
) : PromotionCustomReviewListener {

    override fun onDialogShow() {
        listener?.onPromotionView(ResultAPI(), Promotion.PromotionViewResultType.OPENED)
    }

    override fun onCustom() {
        if (custom.customButtonUrl.isNotBlank()) {
            HiveActivity.getRecentActivity().startActivityCatching(Intent(Intent.ACTION_VIEW, Uri.parse(custom.customButtonUrl)))
        }
        close("custom")
    }

    override fun onReview() = close("review")

    override fun onCancel() = close("close")

    override fun onNext() = close("later")

    private fun close(selected: String) {
        PromotionImpl.logReview(selected)
        AnalyticsImpl.sendReviewClick(selected)
        PromotionImpl.mShowingReview = false
        listener?.onPromotionView(ResultAPI(), Promotion.PromotionViewResultType.CLOSED)
    }
}
