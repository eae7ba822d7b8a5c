package com.galvivo.promotion.ui

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.galvivo.core.Scheme
import com.galvivo.core.webview.HiveWebView
import com.galvivo.core.webview.HiveWebViewClient
import com.galvivo.webview.HiveSchemeHandler
import org.json.JSONObject

/**
 * Base of the views a PromotionDialog stacks: the subclass inflates its layout in [onCreateView]
 * (from the constructor) and gives its web view in [onCreateWebView]; [show] loads the page,
 * posting [mPostdata] when the dialog set it. The page's own schemes go to [schemeEventFunc].
 */
abstract class PromotionView : FrameLayout {

    val mActivity: Activity
    lateinit var mRoot: PromotionView
    var mWebViewInfo: WebViewInfo
    var mUrl: String?
    lateinit var mWebView: HiveWebView
    val webView: HiveWebView? get() = if (this::mWebView.isInitialized) mWebView else null
    var mPostdata: String = ""
    var schemeEventFunc: ((Scheme) -> Boolean)? = null
    var promotionWebChromeClient: WebChromeClient? = null
    var buttonClickedListener: ButtonClickedListener? = null
    var promotion_view_spinner: ProgressBar? = null
    var promotion_customview_loading_progress: ProgressBar? = null
    var mWebViewHistoryListener: PromotionWebViewHistoryListener? = null
    /** steps back (negative) and forward to the nearest page of the history that is not the error page; 0: none */
    var backUrlIndex = 0
    var forwardUrlIndex = 0

    constructor(activity: Activity, url: String) : super(activity) {
        mActivity = activity
        mUrl = url
        mWebViewInfo = WebViewInfo(JSONObject().put("url", url))
        onCreateView(url)
    }

    @Suppress("UNUSED_PARAMETER")
    constructor(activity: Activity, webViewInfo: WebViewInfo, showAlways: String) : super(activity) {
        mActivity = activity
        mUrl = webViewInfo.url
        mWebViewInfo = webViewInfo
        onCreateView(webViewInfo.url)
    }

    /** inflates the view into itself (and sets [mRoot]) */
    internal abstract fun onCreateView(url: String)

    abstract fun onCreateWebView(): HiveWebView

    /** takes the subclass's web view for [url] */
    open fun showWebView(url: String) {
        mUrl = url
        mWebView = onCreateWebView()
        val schemeHandler = object : HiveSchemeHandler() {
            override fun schemeEvent(view: WebView, scheme: Scheme): Boolean =
                schemeEventFunc?.invoke(scheme) == true || super.schemeEvent(view, scheme)
        }
        mWebView.webViewClient = object : HiveWebViewClient(schemeHandler) {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                promotion_view_spinner?.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                promotion_view_spinner?.visibility = View.GONE
                updateHistoryIndex()
                mWebViewHistoryListener?.checkHistoryAndUpdateButtons()
            }
        }
        mWebView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                promotion_customview_loading_progress?.apply {
                    progress = newProgress
                    visibility = if (newProgress >= 100) View.INVISIBLE else View.VISIBLE
                }
            }

            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean =
                promotionWebChromeClient?.onShowFileChooser(webView, filePathCallback, fileChooserParams) ?: false
        }
    }

    private fun updateHistoryIndex() {
        val history = mWebView.copyBackForwardList()
        fun isPage(index: Int) = history.getItemAtIndex(index)?.url?.contains("hive_error_embed.html") == false
        backUrlIndex = (history.currentIndex - 1 downTo 0).firstOrNull { isPage(it) }?.let { it - history.currentIndex } ?: 0
        forwardUrlIndex = (history.currentIndex + 1 until history.size).firstOrNull { isPage(it) }?.let { it - history.currentIndex } ?: 0
    }

    /** loads the page */
    open fun show() {
        val url = mUrl?.takeIf { it.isNotBlank() } ?: return
        if (mPostdata.isNotEmpty()) mWebView.postUrlCI(url, mPostdata.toByteArray()) else mWebView.loadUrlCI(url)
    }

    /** builds the view again (a new configuration) */
    open fun reCreate() {
        removeAllViewsInLayout()
        onCreateView(mUrl ?: "")
        show()
    }

    interface ButtonClickedListener {
        fun onClose()
        /** "don't show again" for the view [pid] of [type] */
        fun onForce(type: String, pid: Int)
    }

    interface PromotionWebViewHistoryListener {
        fun checkHistoryAndUpdateButtons()
    }

    /** a promotion view as the server describes it */
    class WebViewInfo(private val json: JSONObject) {
        val url: String = json.optString("url")
        val contentKey: String = json.optString("content_key")
        val pid: Int = json.optInt("pid")
        val typeWebView: String = json.optString("type_webview")
        /** legacy layout: fullscreen, frame or banner */
        val style: String = json.optString("style")
        /** campaign: event, notice or cross */
        val typeCamp: String = json.optString("type_camp")
        val appearance: Appearance? = json.optJSONObject("appearance")?.let { Appearance(it) }
        val webBanner: WebBanner? = json.optJSONObject("web_banner")?.let { WebBanner(it) }
        val bannerDetail: BannerDetail? = json.optJSONObject("banner_detail")?.let { BannerDetail(it) }
        val portImageWidth: Int = json.optInt("port_image_width")
        val portImageHeight: Int = json.optInt("port_image_height")
        val landImageWidth: Int = json.optInt("land_image_width")
        val landImageHeight: Int = json.optInt("land_image_height")

        /** layout (fullscreen, frame, classic) and colours of a custom view */
        class Appearance(json: JSONObject) {
            val type: String = json.optString("type")
            val navbarColor: String = json.optString("navbar_color")
            val frameColor: String = json.optString("frame_color")
            val navbarButtonInactiveColor: String = json.optString("navbar_button_inactive_color")
        }

        /** use 1: the banner is a web page, else an image */
        class WebBanner(json: JSONObject) {
            val use: Int = json.optInt("use")
        }

        /** an image banner: its images, where a touch leads, and the event period it shows */
        class BannerDetail(json: JSONObject) {
            val interworkUrl: String = json.optString("interwork_url")
            val bannerLink: String = json.optString("banner_link")
            val portImageUrl: String = json.optString("port_image_url")
            val landImageUrl: String = json.optString("land_image_url")
            val imageUrl: String = json.optString("image_url")
            val eventPeriod: EventPeriod? = json.optJSONObject("event_period")?.let { EventPeriod(it) }
        }

        class EventPeriod(json: JSONObject) {
            /** "y": shown */
            val visiable: String = json.optString("visiable")
            val message: String = json.optString("message")
            val time: String = json.optString("time")
        }

        override fun toString(): String = json.toString()
    }
}
