/*
 * Shows promotion content in a PromotionDialog that lives inside a hosting activity's lifecycle.
 * When the activity is created, the dialog is built from the web view info list, and both the
 * dialog and its listener are published through static fields on PromotionImpl before the dialog
 * is shown. Later callbacks pass configuration changes to the dialog and activity results to
 * PromotionImpl. On destroy, the stored listener is notified before the dialog is dismissed. Only
 * the SPOT custom type with content key "ad" gets a banner listener that logs opens and clicks,
 * and turns a successful click into a scheme.
 */
package com.galvivo.promotion

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.core.Scheme
import com.galvivo.logger.LoggerImpl
import com.galvivo.promotion.ui.PromotionView
import com.galvivo.promotion.ui.PromotionViewImageBanner
import com.galvivo.protocol.promotionv2.Init
import com.galvivo.ui.OnActivityLifecycle
import java.util.Locale
import org.json.JSONObject

class PromotionCustomContentsLifecycle(
        private val webViewInfoList: ArrayList<PromotionNetwork.WebViewInfo>,
        private val init: Init,
        private val fApiName: String,
        private val listener: Promotion.PromotionViewListener?,
        private val promotionCustomType: Promotion.PromotionCustomType,
        private val contentKey: String
) : OnActivityLifecycle() {
    /**
     * Assigned only in onCreate, so onConfigurationChanged and onDestroy throw
     * UninitializedPropertyAccessException if they run before onCreate.
     */
    lateinit var dialog: PromotionDialog

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        val orientation = activity.resources.configuration.orientation
        val promotionDialogListener = PromotionImplInternalShowPromotionOnCreatePromotionDialogListenerClosure11x1x1(activity, fApiName, Promotion.PromotionWebviewType.CUSTOM_VIEW, listener)
        // onDestroy reads the listener back from this static field rather than from the local
        // value, so it notifies whatever listener is stored there at that time.
        PromotionImpl.mPromotionDialogListener = promotionDialogListener

        val builder = PromotionDialog.Builder(activity,
                PromotionImpl.convertWebViewInfoList(webViewInfoList),
                promotionDialogListener)
                .setForced(true)
                .setSchemeEventFunc(PromotionImplInternalShowPromotionOnCreateClosure11x1x1)
                .setGeneratePostDataFunc(PromotionImplInternalShowPromotionOnCreateClosure11x1x2)
                .setPromotionWebChromeClient(PromotionImpl.PromotionWebChromeClient())
                .setBannerDontShowAgainPeriod(init.response.dontShowAgainPeriod)

        // Lowercasing with a fixed locale makes "AD" or "Ad" match the same way on any device
        // locale.
        if (promotionCustomType == Promotion.PromotionCustomType.SPOT && contentKey.lowercase(
                Locale.US) == "ad") {
            builder.setImageBannerListener(object : PromotionViewImageBanner.PromotionViewImageBannerListener {
                override fun onTouch(webViewInfo: PromotionView.WebViewInfo) {
                    // Converts the view-layer info to the network type by serialising it to a JSON
                    // string and parsing that back.
                    val convertWebViewInfo =
                            PromotionNetwork.WebViewInfo(JSONObject(webViewInfo.toString()))
                    PromotionNetwork.newsLogClickAPI(convertWebViewInfo) { newsLogClickAPIResponse ->
                        if (!newsLogClickAPIResponse.response.isSuccess) {
                            LoggerImpl.wL("[Promotion::newsLogClick(spotCrossPromotionClick)] request failed : ${newsLogClickAPIResponse.response}")
                            return@newsLogClickAPI
                        }
                        if (newsLogClickAPIResponse.response.resultCode != 200) {
                            LoggerImpl.wL("[Promotion::newsLogClick(spotCrossPromotionClick)] response failed : ${newsLogClickAPIResponse.response}")
                            return@newsLogClickAPI
                        }

                        val url = if (webViewInfo.bannerDetail?.interworkUrl.isNullOrBlank()) {
                            StringBuilder().apply {
                                append(webViewInfo.bannerDetail?.bannerLink)
                                if (newsLogClickAPIResponse.response.tail.isNotBlank()) {
                                    append("&cid=")
                                    append(newsLogClickAPIResponse.response.id)
                                    append("&tid=")
                                    append(newsLogClickAPIResponse.response.tail)
                                }
                            }.toString()
                        } else {
                            webViewInfo.bannerDetail?.interworkUrl
                        }

                        val uri = Uri.parse(url)
                        val args: MutableMap<String, String> = mutableMapOf()

                        // Each query parameter is copied on its own, so an exception on one key is
                        // printed and the other keys are still copied.
                        for (key in uri.queryParameterNames) {
                            try {
                                args[key!!] = uri.getQueryParameter(key)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        // The parsed parts are kept alongside the full URI string so scheme
                        // handling can use either.
                        val scheme = Scheme(uri.scheme, uri.host, uri.path, args, uri.toString())
                        // Posting to the main looper runs scheme processing on the main thread,
                        // whichever thread delivers the click-log callback.
                        Handler(Looper.getMainLooper()).post {
                            PromotionImpl.processPromotionScheme(scheme)
                        }
                    }
                }

                override fun onLoadingComplete(webViewInfo: PromotionView.WebViewInfo) {
                    val convertWebViewInfo =
                            PromotionNetwork.WebViewInfo(JSONObject(webViewInfo.toString()))
                    // The open log is sent without waiting, and its outcome changes nothing here.
                    PromotionNetwork.newsLogOpenAPI(convertWebViewInfo) { openAPIResponse ->
                        // The open log result is not used
                    }
                }
            })
        }

        dialog = builder.build()
        // Published before show() so PromotionImpl can reach the dialog as soon as it is visible.
        PromotionImpl.mPromotionDialog = dialog
        dialog.show()
    }

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        super.onConfigurationChanged(activity, newConfig)
        // Lets the dialog adjust its layout after the activity's configuration changes.
        dialog.onConfigurationChanged()
    }

    override fun onDestroy(activity: Activity) {
        // Uses a default ResultAPI; the safe call skips notification when no listener is stored.
        PromotionImpl.mPromotionDialogListener?.needDialogClosed(ResultAPI())
        // The dialog is dismissed only when isCalledFinish() reports false.
        if (!isCalledFinish()) {
            dialog.dismiss()
        }
        super.onDestroy(activity)
    }

    override fun onActivityResult(
            activity: Activity,
            requestCode: Int,
            resultCode: Int,
            data: Intent?
    ) {
        // Passed straight to PromotionImpl without calling super.
        PromotionImpl.onActivityResult(activity, requestCode, resultCode, data)
    }
}
