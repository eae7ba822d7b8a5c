package com.galvivo.promotion

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.core.startActivityCatching
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.promotionv2.Review
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.Resource
import com.galvivo.ui.dialog.HiveDefaultPopupDialog
import com.galvivo.ui.dialog.HivePopupDialog

/** the review popup: to the store's page, or later; the choice is logged */
internal class PromotionImplShowHiveLegacyReviewClosure(
    private val review: Review,
    private val fApiName: String,
    private val listener: Promotion.PromotionViewListener?
) : OnActivityLifecycle() {

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        var selected = "close"
        HiveDefaultPopupDialog.Builder(activity)
            .setTitle(review.response.labelTitle)
            .setMessage(review.response.labelMsg)
            .setMainButton(Resource.getString(activity, "hive_promotion_review_button_review") ?: "Review") {
                selected = "review"
                activity.startActivityCatching(Intent(Intent.ACTION_VIEW, Uri.parse(review.response.url)))
            }
            .setSubButton(Resource.getString(activity, "hive_promotion_review_button_later") ?: "Later") {
                selected = "later"
            }
            .setCloseButton("") { selected = "close" }
            .setDialogType(HivePopupDialog.HivePopupDialogParams.NativeDialogType.PROMOTION_REVIEW)
            .let { it as HiveDefaultPopupDialog.Builder }
            .setDismissListener {
                PromotionImpl.logReview(selected)
                AnalyticsImpl.sendReviewClick(selected)
                PromotionImpl.mShowingReview = false
                activity.finish()
                LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, ResultAPI().toString())
                listener?.onPromotionView(ResultAPI(), Promotion.PromotionViewResultType.CLOSED)
            }
            .create()
            .show()
        listener?.onPromotionView(ResultAPI(), Promotion.PromotionViewResultType.OPENED)
    }
}
