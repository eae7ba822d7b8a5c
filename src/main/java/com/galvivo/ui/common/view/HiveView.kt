package com.galvivo.ui.common.view

import android.app.Activity
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.galvivo.core.OauthToken
import com.galvivo.core.webview.HiveWebView

/**
 * Base of the SDK's web page views: the subclass inflates itself and sets [mRoot] and [webView]
 * in [onCreateView]; [initialize] then posts the page.
 */
internal abstract class HiveView(val activity: Activity) : FrameLayout(activity) {

    lateinit var mRoot: HiveView
    lateinit var webView: HiveWebView

    /** steps back (negative) and forward to the nearest page of the history that is not the error page; 0: none */
    val backUrlIndex: Int get() = historyStep(-1)
    val forwardUrlIndex: Int get() = historyStep(1)

    abstract fun onCreateView(activity: Activity)

    fun initialize(activity: Activity, url: String, postData: String, token: OauthToken, webViewClient: WebViewClient, chromeClient: WebChromeClient) {
        onCreateView(activity)
        webView.webViewClient = webViewClient
        webView.webChromeClient = chromeClient
        webView.oauthToken = token
        webView.postUrlCI(url, postData.toByteArray())
    }

    private fun historyStep(direction: Int): Int {
        val history = webView.copyBackForwardList()
        var index = history.currentIndex + direction
        while (index in 0 until history.size) {
            if (history.getItemAtIndex(index)?.url?.contains("hive_error_embed.html") == false) return index - history.currentIndex
            index += direction
        }
        return 0
    }
}
