package com.galvivo.promotion

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.protocol.promotionv2.Init
import com.galvivo.ui.OnActivityLifecycle

/** The promotion popups (banners) in a HiveUiActivity: a PromotionDialog shows the views one after the other. */
class PromotionActivityLifecycle(
    private val webViewInfoList: ArrayList<PromotionNetwork.WebViewInfo>,
    private val bShowAlways: Boolean,
    private val init: Init,
    private val fApiName: String,
    private val promotionWebviewType: Promotion.PromotionWebviewType,
    private val listener: Promotion.PromotionViewListener?
) : OnActivityLifecycle() {
    private lateinit var dialog: PromotionDialog

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        val promotionDialogListener = PromotionImplInternalShowPromotionOnCreatePromotionDialogListenerClosure11x1x1(
            activity, fApiName, promotionWebviewType, listener)
        PromotionImpl.mPromotionDialogListener = promotionDialogListener

        dialog = PromotionDialog.Builder(activity, PromotionImpl.convertWebViewInfoList(webViewInfoList), promotionDialogListener)
            .setForced(bShowAlways)
            .setSchemeEventFunc(PromotionImplInternalShowPromotionOnCreateClosure11x1x1)
            .setGeneratePostDataFunc(PromotionImplInternalShowPromotionOnCreateClosure11x1x2)
            .setImageBannerListener(PromotionImplInternalShowPromotionOnCreateClosure11x1x3())
            .setPromotionWebChromeClient(PromotionImpl.PromotionWebChromeClient())
            .setBannerDontShowAgainPeriod(init.response.dontShowAgainPeriod)
            .build()
        PromotionImpl.mPromotionDialog = dialog
        dialog.show()
    }

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        super.onConfigurationChanged(activity, newConfig)
        dialog.onConfigurationChanged()
    }

    override fun onDestroy(activity: Activity) {
        PromotionImpl.mPromotionDialogListener?.needDialogClosed(ResultAPI())
        if (!isCalledFinish() && this::dialog.isInitialized) {
            dialog.dismiss()
        }
        super.onDestroy(activity)
    }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        PromotionImpl.onActivityResult(activity, requestCode, resultCode, data)
    }
}
