package com.galvivo.promotion

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.galvivo.HiveActivity
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.promotionv2.Init
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle

/** the offerwall's view from the server, opened in a HiveUiActivity when the offerwall is open to the player */
internal class PromotionImplShowOfferwallClosure(
    private val fApiName: String,
    private val listener: Promotion.PromotionViewListener?
) : (Init, Int, ArrayList<PromotionNetwork.WebViewInfo>) -> Unit {

    override fun invoke(init: Init, count: Int, webViewInfoList: ArrayList<PromotionNetwork.WebViewInfo>) {
        val failure = when {
            init.response.result.isFailure() -> ResultAPI(-5, ResultAPI.Code.PromotionNetworkError)
            init.response.isFailure() -> ResultAPI(-8, ResultAPI.Code.PromotionServerResponseError, init.response.resultMessage)
            webViewInfoList.isEmpty() -> ResultAPI(-8, ResultAPI.Code.PromotionInvalidResponseData, "no offerwall")
            PromotionImpl.mShowingOfferwall -> ResultAPI(-3, ResultAPI.Code.PromotionAlreadyShowing, "Duplicated Call of : $fApiName")
            else -> null
        }
        if (failure != null) {
            LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, failure.toString())
            listener?.onPromotionView(failure, Promotion.PromotionViewResultType.CLOSED)
            return
        }

        val state = webViewInfoList[0].state
        Property.INSTANCE.setValue("promotion.offerwall_state", state.toString())
        Property.INSTANCE.writeProperties()
        if (state != 1) {
            LoggerImpl.i("[Promotion::showOfferwall] offerwall is disabled")
            listener?.onPromotionView(ResultAPI(), Promotion.PromotionViewResultType.CLOSED)
            return
        }

        PromotionImpl.mShowingOfferwall = true
        val intent = Intent().putExtra("hive_ui_activity_child_style", "Promotion").putExtra("hive_ui_clear_background", true)
        HiveUiActivity.launch(HiveActivity.getRecentActivity(), intent, object : OnActivityLifecycle() {
            private var dialog: PromotionDialog? = null

            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                val dialogListener = object : PromotionDialog.PromotionDialogListener {
                    override fun onDialogShow() {
                        LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, ResultAPI().toString())
                        listener?.onPromotionView(ResultAPI(), Promotion.PromotionViewResultType.OPENED)
                    }

                    override fun needDialogClosed(result: ResultAPI) = close(result)

                    override fun needDialogClosed(result: ResultAPI, scheme: String) = close(result)

                    override fun onPlaybackStart(result: ResultAPI) {
                        listener?.onPromotionView(result, Promotion.PromotionViewResultType.START_PLAYBACK)
                    }

                    override fun onPlaybackFinish(result: ResultAPI) {
                        listener?.onPromotionView(result, Promotion.PromotionViewResultType.FINISH_PLAYBACK)
                    }

                    private fun close(result: ResultAPI) {
                        if (PromotionImpl.mPromotionDialogOfferwallListener !== this) return
                        PromotionImpl.mPromotionDialogOfferwallListener = null
                        PromotionImpl.mShowingOfferwall = false
                        dialog?.dismissOfferwall()
                        activity.finish()
                        LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())
                        listener?.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
                    }
                }
                PromotionImpl.mPromotionDialogOfferwallListener = dialogListener
                dialog = PromotionDialog.Builder(activity, PromotionImpl.convertWebViewInfoList(webViewInfoList), dialogListener)
                    .setForced(true)
                    .setSchemeEventFunc(PromotionImplInternalShowPromotionOnCreateClosure11x1x1)
                    .setGeneratePostDataFunc(PromotionImplInternalShowPromotionOnCreateClosure11x1x2)
                    .setPromotionWebChromeClient(PromotionImpl.PromotionWebChromeClient())
                    .build()
                dialog?.show()
            }

            override fun onDestroy(activity: Activity) {
                PromotionImpl.mPromotionDialogOfferwallListener?.needDialogClosed(ResultAPI())
            }
        })
    }
}
