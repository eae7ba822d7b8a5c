/*
 * Receives the result of the custom contents request and either reports a CLOSED outcome or shows
 * the contents. The checks run in order: request failure (-5), server response failure (-8), empty
 * list (success), and a promotion already showing (-3). Each reports CLOSED to the listener and
 * returns. Otherwise the code marks a promotion as showing and opens it either in HiveUiActivity,
 * hosted by PromotionCustomContentsLifecycle, or as a dialog built on the main thread.
 */
package com.galvivo.promotion

import android.content.Context
import android.content.Intent
import com.galvivo.HiveActivity
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.base.Android
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.promotionv2.Init
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.Resource

internal class PromotionShowCustomContentsCallback(
        private val fApiName: String,
        private val listener: Promotion.PromotionViewListener?,
        private val isHiveUiActivity: Boolean,
        private val promotionCustomType: Promotion.PromotionCustomType,
        private val contentKey: String
) : (Init, Int, ArrayList<PromotionNetwork.WebViewInfo>) -> Unit {

    override fun invoke(init: Init, index: Int, webViewInfoList: ArrayList<PromotionNetwork.WebViewInfo>) {
        // Transport-level failure is checked before the server's own result, so a failed request
        // is never reported as a server response error.
        if (init.response.result.isFailure()) {
            LoggerImpl.w("[Promotion::showCustomContents] request failed")
            LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, init.response.result.toString())
            listener?.onPromotionView(ResultAPI(-5,
                    ResultAPI.Code.PromotionNetworkError),
                    Promotion.PromotionViewResultType.CLOSED)

            return
        }

        if (init.response.isFailure()) {
            LoggerImpl.w("[Promotion::showCustomContents] response failed")
            val result = ResultAPI(-8,
                    ResultAPI.Code.PromotionServerResponseError,
                    resultMessage = init.response.resultMessage)
            LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())

            listener?.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)

            return
        }

        if (webViewInfoList.isNullOrEmpty()) {
            LoggerImpl.i("[Promotion::showCustomContents] response success. WebViewInfo is null or empty.")
            // An empty list counts as success with nothing to show: the listener gets a default
            // ResultAPI with CLOSED.
            listener?.onPromotionView(ResultAPI(), Promotion.PromotionViewResultType.CLOSED)

            return
        }

        if (PromotionImpl.mShowingPromotion.get()) {
            LoggerImpl.w("[Promotion::showCustomContents] Already showing")
            val resultAPI = ResultAPI(-3,
                    ResultAPI.Code.PromotionAlreadyShowing,
                    resultMessage = "API Call Duplicated : $fApiName")
            listener?.onPromotionView(resultAPI, Promotion.PromotionViewResultType.CLOSED)

            return
        }

        LoggerImpl.i("[Promotion::showCustomContents] success")
        // The flag is set before either display path starts, so a second call arriving meanwhile
        // gets the already-showing error.
        PromotionImpl.mShowingPromotion.set(true)

        // Only DIRECT outside HiveUiActivity uses the dialog. For example, SPOT always gives 1,
        // and DIRECT gives 1 only when isHiveUiActivity is true.
        val showType = if (isHiveUiActivity) {
            1 // HiveUiActivity
        } else if (promotionCustomType != Promotion.PromotionCustomType.DIRECT) {
            1 // HiveUiActivity
        } else {
            0 // Dialog
        }

        if (showType == 1) {
            val intent = Intent().apply {
                // Only the first entry's appearance type decides whether the activity background
                // is cleared.
                val type = webViewInfoList[0].appearance?.type
                if (type == "fullscreen" || type == "classic") {
                    putExtra("hive_ui_clear_background", true)
                }
                putExtra("hive_ui_activity_child_style", "Promotion")
            }
            // The lifecycle object receives everything the dialog needs, because the dialog is
            // built later in the new activity's onCreate.
            HiveUiActivity.launch(HiveActivity.getRecentActivity() as Context, intent,
                    PromotionCustomContentsLifecycle(webViewInfoList,
                            init,
                            fApiName,
                            listener,
                            promotionCustomType,
                            contentKey))
        } else if (showType == 0) {
            // Stored statically as well, matching the activity path, so PromotionImpl can reach
            // the listener.
            val promotionDialogListener = promotionDialogListener(fApiName, listener)
            PromotionImpl.mPromotionDialogListener = promotionDialogListener

            // The Promotion style is applied to the current activity's theme before the dialog is
            // built, so the dialog is created with that style.
            Android.runOnMainThread {
                HiveActivity.getRecentActivity().theme.applyStyle(
                        Resource.getHiveStyleId(HiveActivity.getRecentActivity(), "Promotion"),
                        true)

                val promotionDialog = PromotionDialog.Builder(HiveActivity.getRecentActivity(),
                        PromotionImpl.convertWebViewInfoList(webViewInfoList),
                        promotionDialogListener)
                        .setForced(true)
                        .setSchemeEventFunc(PromotionImplInternalShowPromotionOnCreateClosure11x1x1)
                        .setGeneratePostDataFunc(PromotionImplInternalShowPromotionOnCreateClosure11x1x2)
                        .setPromotionWebChromeClient(PromotionImpl.PromotionWebChromeClient())
                        .setBannerDontShowAgainPeriod(init.response.dontShowAgainPeriod)
                        .build()

                // Published before show() so PromotionImpl can reach the dialog while it is
                // displayed.
                PromotionImpl.mPromotionDialog = promotionDialog
                promotionDialog.show()
            }
        }
    }
}
