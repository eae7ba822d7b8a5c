/*
 * Replaces an Activity's content with a layout holding a web view, sets that view up, and loads a
 * page, either as a POST of a JSON body or as a plain load. Construction sets the layout and
 * configures the view, and show() then starts the load. Callers store a result and a player value
 * before dismiss(), which reports both to the listener. If no result was stored, a fallback error
 * result is reported instead.
 */
package com.galvivo.authv4.webviewflow

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import com.galvivo.ResultAPI
import com.galvivo.core.webview.HiveWebView
import com.galvivo.core.webview.HiveWebViewClient
import com.galvivo.service.R
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.Util
import com.galvivo.ui.ViewResizer
import com.galvivo.webview.HiveSchemeHandler
import org.json.JSONObject

/**
 * Building an instance calls setContentView, so the activity's current content is replaced at
 * construction time.
 */
class AuthV4GamerIdView(
    private val activity: Activity,
    private val url: String,
    private val basePostData: JSONObject?,
    private val dismissListener: DismissListener
) {

    val TAG: String = "AuthV4GamerIdView"

    private var returnResultAPI: ResultAPI? = null
    private var dialogResizer: ViewResizer
    /**
     * Assigned in onCreateWebView during init; dismiss still checks isInitialized before touching
     * it.
     */
    lateinit var webView: HiveWebView
    /**
     * Stays empty until setPlayer is called and is handed to the listener unchanged.
     */
    private var player: String = ""

    init {
        activity.setContentView(R.layout.hive_authv4_gamer_id_dialog)
        dialogResizer = ViewResizer(this.activity)
        Util.hideSystemUI(this.activity.window)

        onCreateWebView()
    }

    fun getReturnResultAPI(): ResultAPI? {
        return returnResultAPI
    }

    fun setReturnResultAPI(returnResultAPI: ResultAPI?) {
        this.returnResultAPI = returnResultAPI
    }

    fun getPlayer(): String {
        return player
    }

    fun setPlayer(player: String) {
        this.player = player
    }

    fun show() {
        loadUrl()
    }

    private fun onCreateWebView() {
        webView = activity.findViewById(R.id.webView)

        webView.settings.apply {
            javaScriptEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            // Cached copies are used when present, even if stale; the network is used only on a
            // cache miss.
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            defaultTextEncodingName = "UTF-8"
        }

        // WebChromeClient
        webView.webChromeClient = object : WebChromeClient() {}

        // WebViewClient
        val schemeHandler = object : HiveSchemeHandler() {}
        webView.webViewClient = object : HiveWebViewClient(schemeHandler) {}
    }

    private fun loadUrl() {
        // The token is read on each load rather than at construction, so it reflects the account
        // at show() time.
        webView.oauthToken = HiveLifecycle.account.oauthToken
        // A non-null basePostData is sent as its JSON text in UTF-8 bytes by POST; null falls
        // through to a plain loadUrl.
        basePostData?.toString()?.let {
            webView.postUrl(url, it.toByteArray())
        } ?: run {
            webView.loadUrl(url)
        }
    }

    fun dismiss() {
        if (this::webView.isInitialized && webView.isShown) {
            webView.stopLoading()
        }

        // The main-thread post means the listener runs later, and returnResultAPI is read only
        // then, so a value set after dismiss() but before the post runs is what gets reported.
        Handler(Looper.getMainLooper()).post {
            if (returnResultAPI != null) {
                dismissListener.onDismiss(returnResultAPI!! , player)
            } else {
                dismissListener.onDismiss(
                    ResultAPI(
                        -98,
                        ResultAPI.Code.CommonUnknown,
                        "AuthV4GamerIdGamerIdDialog resultAPI not set"
                    ),
                    player
                )
            }
        }
    }

    /**
     * Overwrites any earlier result with the cancel code and always returns true, so the back
     * press counts as handled.
     */
    fun onBackPressed(): Boolean {
        returnResultAPI = ResultAPI(
            -6,
            ResultAPI.Code.AuthV4CancelDialog
        )
        dismiss()
        return true
    }

    interface DismissListener {
        fun onDismiss(resultAPI: ResultAPI, player: String)
    }

}
