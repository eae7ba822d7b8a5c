package com.galvivo.promotion.ui.news

import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import com.galvivo.core.Scheme
import com.galvivo.core.webview.HiveWebView
import com.galvivo.core.webview.HiveWebViewClient
import com.galvivo.webview.HiveSchemeHandler
import org.json.JSONObject

/**
 * Base of the pages the news screen shows: the subclass inflates itself and sets [webView] in
 * [onCreateView]; [initialize] posts [url] with [basePostData] and hands the page's schemes to
 * NewsV2Activity.schemeEventFunc.
 */
abstract class NewsV2View(
    val activity: Activity,
    val url: String,
    val basePostData: JSONObject?,
    val showBackButton: Boolean
) : FrameLayout(activity) {

    enum class ViewType { FrameView, FullScreenView }

    lateinit var viewType: ViewType
    lateinit var webView: HiveWebView

    abstract fun onCreateView()

    fun initialize() {
        onCreateView()
        webView.webViewClient = object : HiveWebViewClient(object : HiveSchemeHandler() {
            override fun schemeEvent(view: WebView, scheme: Scheme): Boolean =
                NewsV2Activity.schemeEventFunc?.invoke(scheme) == true || super.schemeEvent(view, scheme)
        }) {}
        webView.webChromeClient = NewsV2Activity.promotionWebChromeClient ?: WebChromeClient()
        if (url.isNotBlank()) webView.postUrlCI(url, (basePostData ?: JSONObject()).toString().toByteArray())
    }

    /** back in the page's history, else this page closes */
    open fun onBackPressed() {
        if (webView.canGoBack()) webView.goBack() else (parent as? ViewGroup)?.removeView(this)
    }
}
