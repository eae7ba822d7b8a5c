/*
 * Shows a web page for an in-app payment flow inside a full-screen dialog and reports the outcome
 * to a callback when the dialog closes. The constructor builds the WebView and its layout for one
 * of two modes. show() then loads the page from local HTML, by POST or by GET, and opens the
 * dialog. Every dismissal, whatever its cause, calls listener with the scheme field.
 * WebViewCallBack tracks page loads with a progress dialog and a ten-second timer that, in payment
 * mode, swaps in a local fallback page. IapSchemeHandler reads custom-scheme URLs and is the only
 * place that sets scheme, while the inner classes share mWebView, iapDialog and mHandler with the
 * outer object.
 */
package com.galvivo.iapv4

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.galvivo.core.Scheme
import com.galvivo.core.webview.HiveWebView
import com.galvivo.core.webview.HiveWebViewClient
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.iapv4.market.MarketLebi
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.Resource
import com.galvivo.ui.Util
import com.galvivo.ui.effect.setTouchEffect
import com.galvivo.webview.HiveSchemeHandler
import java.io.UnsupportedEncodingException

/**
 * activity supplies resources, the UI thread and the main looper; listener runs from the dialog's
 * dismiss listener with the captured scheme URL or null.
 */
internal class IapWebViewDialog(val activity: Activity,
                                val actionType: ACTION_TYPE,
                                val url:String,
                                val postString: String,
                                val listener: (String?) -> Unit) {
    internal lateinit var mWebView: HiveWebView
    internal var mCloseButton: ImageView? = null
    internal var mBackButton: ImageView? = null
    /**
     * Stays null until IapSchemeHandler sees c2s with host marketSelectResult, so a dismissal by
     * the back or close button hands null to listener.
     */
    private var scheme: String? = null
    internal val iapDialog = IAPDialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
    /**
     * Bound to the activity's main looper so the page-load timeout runnables run on the UI thread,
     * where WebView calls belong.
     */
    internal val mHandler: Handler = Handler(activity.mainLooper);
    internal val loadingText = Resource.getString("hive_iapv4_dialog_loading") ?: "Loading..."
    /**
     * Read only in IAPDialog.onBackPressed; the init block sets it to false for payment and true
     * for the store.
     */
    internal var isCancelable = true

    internal enum class ACTION_TYPE {
        ACTION_PAYMENT,
        ACTION_LEBISTORE
    }

    /**
     * mWebView is lateinit and is assigned in both branches, so show() and the inner classes can
     * use it. The store branch turns the close icon black-and-white via convertBlackNWhite before
     * building the button row.
     */
    init {
        // 간편결제이면 백버튼 없애고, 레비스토어이면 백버튼 처리한다.
        when(actionType){
            ACTION_TYPE.ACTION_PAYMENT -> {
                isCancelable = false
                mWebView = createWebView()
                iapDialog.setContentView(mWebView)
            }
            ACTION_TYPE.ACTION_LEBISTORE -> {
                isCancelable = true
                mWebView = createWebView()
                val img = BitmapFactory.decodeResource(activity.resources, android.R.drawable.ic_media_rew)
                var cancel = BitmapFactory.decodeResource(activity.resources, android.R.drawable.ic_menu_close_clear_cancel)
                cancel = convertBlackNWhite(cancel);
                iapDialog.setContentView(createBaseView(activity, mWebView, img, cancel))
            }
            else -> iapDialog.dismiss()
        }
        // Fires for every dismissal path: close button, back press, the c2s scheme or dismiss().
        // The listener reads scheme at that moment, so it receives the value the scheme handler
        // stored just before calling dismiss().
        iapDialog.setOnDismissListener {
            //do callback here.
            listener(this@IapWebViewDialog.scheme)
        }
    }

    fun show() {
        // Copied from the current account before any load below starts.
        mWebView.oauthToken = HiveLifecycle.account.oauthToken

        // The branches run in this order: a blank url in payment mode loads the bundled HTML;
        // otherwise a non-blank postString is POSTed to url; otherwise a plain GET runs. For
        // example, payment with url "" ignores postString and shows the local page, while store
        // mode with url "" and a blank postString calls loadUrlCI with the blank string.
        if(url.isBlank() && actionType == ACTION_TYPE.ACTION_PAYMENT) {
            LoggerImpl.d("[HiveIAP] IAPWebViewDialog webview local loadData")
            val loadHtml = IapWardCatalog.getShowPaymentLocalHTMLSource(activity)
            mWebView.loadData(loadHtml, "text/html;charset=UTF-8", "UTF-8")
        }else if (!postString.isBlank()) {
            var post: ByteArray?
            try {
                // Kotlin's toByteArray() encodes as UTF-8; if post ends up null, an empty body is
                // posted instead.
                post = postString.toByteArray()
            } catch (e: UnsupportedEncodingException) {
                LoggerImpl.w("[HiveIAP] IAPWebViewDialog showWebView error: ${e}")
                post = null
            }
            LoggerImpl.dL("[HiveIAP] IAPWebViewDialog webview postUrl: ${url}, postData: $postString")
            LoggerImpl.dR("[HiveIAP] IAPWebViewDialog webview postUrl: ${url}")
            mWebView.postUrlCI(url, post ?: ByteArray(0))
        } else {
            LoggerImpl.d("[HiveIAP] IAPWebViewDialog webview loadUrl: ${url}")
            mWebView.loadUrlCI(url)
        }

        // Showing through runOnUiThread keeps the dialog on the UI thread even when show() is
        // called from another thread; the load has already been started by then.
        activity.runOnUiThread {
            iapDialog.show()
        }
    }

    fun dismiss() {
        iapDialog.dismiss()
    }

    // webview를 포함하는 layout을 생성한다.
    private fun createBaseView(context: Context,
                               webView: WebView,
                               backImg: Bitmap,
                               closeImg: Bitmap): View {
        // Builds a vertical column that fills the dialog, with a horizontal row of two buttons on
        // top and the WebView below it.
        val linearLayout = LinearLayout(context)
        linearLayout.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT)
        linearLayout.orientation = LinearLayout.VERTICAL
        linearLayout.gravity = Gravity.TOP
        val linearLayoutForButtons = LinearLayout(context)
        linearLayoutForButtons.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT)
        linearLayoutForButtons.orientation = LinearLayout.HORIZONTAL
        linearLayoutForButtons.gravity = Gravity.CENTER
        val backButton = ImageView(context)
        // Weight 1.0 on both buttons, each MATCH_PARENT wide, splits the row evenly between back
        // and close.
        val backButtonLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            1.0f)
        backButton.layoutParams = backButtonLayoutParams
        backButton.setImageBitmap(backImg)
        // Back only moves through web history; onPageFinished enables or greys this button
        // according to canGoBack.
        backButton.setTouchEffect { webView.goBack() }
        mBackButton = backButton
        val closeButton = ImageView(context)
        val closeButtonLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            1.0f)
        closeButton.layoutParams = closeButtonLayoutParams
        closeButton.setImageBitmap(closeImg)
        // Dismissing goes through the dismiss listener, so listener receives scheme, which is
        // normally still null here.
        closeButton.setTouchEffect { iapDialog.dismiss() }
        mCloseButton = closeButton
        linearLayoutForButtons.addView(backButton)
        linearLayoutForButtons.addView(closeButton)
        linearLayout.addView(linearLayoutForButtons)
        linearLayout.addView(webView)
        return linearLayout
    }

    // webview 생성한다.
    private fun createWebView(): HiveWebView {
        // Each call attaches a new WebViewCallBack, so every dialog has its own progress dialog
        // and timeout state.
        val webView = HiveWebView(activity)
        webView.requestOptions.supportHiveTheme = false
        val webViewLayoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT)
        webView.layoutParams = webViewLayoutParams
        // A scale of 0 leaves the initial zoom to the WebView's default behaviour.
        webView.setInitialScale(0)
        webView.setPadding(0, 0, 0, 0)
        webView.setWebViewClient(WebViewCallBack())
        webView.settings.builtInZoomControls = true
        webView.settings.javaScriptEnabled = true
        // LOAD_NO_CACHE sends every load to the network instead of serving a cached copy of the
        // page.
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.webChromeClient = object: WebChromeClient() {
            // Returning true tells the WebView that the app shows the alert itself. The page's
            // JavaScript waits until result.confirm() runs, and setCancelable(false) leaves OK as
            // the only way out, so confirm is always reached.
            override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
                AlertDialog.Builder(activity)
                    .setTitle("AlertDialog").setMessage(message)
                    .setPositiveButton(android.R.string.ok) {_, _ -> result.confirm()}
                    .setCancelable(false)
                    .create()
                    .show()

                return true
            }
        }

        return webView
    }

    // 비트맵 opacity 설정
    private fun adjustOpacity(bitmap: Bitmap,
                              opacity: Int): Bitmap {
        var mutableBitmap = bitmap
        if (!mutableBitmap.isMutable) {
            mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        }
        val canvas = Canvas(mutableBitmap)
        val color = (opacity and 0xFF) shl 24 // convert to ARGB
        canvas.drawColor(color, PorterDuff.Mode.DST_IN)
        return mutableBitmap
    }

    // 비트맵을 흑백으로 변환하고 알파를 높인다.
    private fun convertBlackNWhite(bitmap: Bitmap): Bitmap {
        // setPixel needs a mutable bitmap, so an immutable source is first copied as ARGB_8888.
        // The copy has the same size, so looping over bitmap's width and height stays in range for
        // o.
        val o: Bitmap
        if (bitmap.isMutable) {
            o = bitmap
        } else {
            o = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        }

        for (x in 0 until bitmap.width) {
            for (y in 0 until bitmap.height) {
                val pixel = o.getPixel(x, y)

                // Get the RGB values for this specific pixel
                val alpha = Color.alpha(pixel)
                val green = Color.green(pixel)
                val red = Color.red(pixel)
                val blue = Color.blue(pixel)

                // Calculate the mean value (greyscale)
                val mean = (0.2999 * red + 0.587 * green + 0.114 * blue).toInt()

                // Threshold to black or white and raise the alpha
                val color =
                    if(mean > 128) 255 else 0
                // Alpha rises by 200 and is capped at 255: 40 becomes 240, 100 becomes 255, and
                // even a fully transparent pixel (0) becomes 200, mostly opaque.
                val newAlpha = if ((alpha + 200) <= 255) (alpha + 200) else 255

                // Update the pixels
                o.setPixel(x, y, Color.argb(newAlpha, color, color, color))
            }
        }

        return o
    }

    /**
     * Full-screen dialog that sends back presses into the web history first.
     */
    inner class IAPDialog(context: Context, themeResId: Int): Dialog(context, themeResId) {
        override fun onBackPressed() {
            if (mWebView.canGoBack()) {
                mWebView.goBack()
            } else {
                // isCancelable only decides whether dismiss() runs first; super.onBackPressed() is
                // called afterwards in both modes, so the platform dialog's own back handling
                // still applies.
                if (isCancelable) dismiss()
                super.onBackPressed()
            }
        }

        override fun onWindowFocusChanged(hasFocus: Boolean) {
            super.onWindowFocusChanged(hasFocus)
            // Each time the dialog regains focus, for example after the JavaScript alert closes,
            // Util.hideSystemUI is applied to this window again.
            if (hasFocus) Util.hideSystemUI(window)
        }
    }

    // 커스텀 Webview Client
    inner class WebViewCallBack : HiveWebViewClient(IapSchemeHandler()) {
        /**
         * True from onPageStarted until onPageFinished; the timeout runnable acts only while it is
         * still true.
         */
        var webViewTimeoutFlag: Boolean = false
        val webProgressDialog = ProgressDialog(activity)
        /**
         * Holds the timer from the latest page start so the next start can cancel it. Otherwise an
         * older timer could fire during a newer load that has run for less than 10 seconds.
         */
        private var pendingStopRunnable: Runnable? = null

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            LoggerImpl.d("[HiveIAP] IAPWebViewDialog onPageStarted url : $url")
            webViewTimeoutFlag = true
            pendingStopRunnable?.let { mHandler.removeCallbacks(it) }

            // After 10000 ms (10 seconds), if onPageFinished has not cleared the flag and the
            // dialog is in payment mode, the bundled local page replaces the stalled one. Store
            // mode never falls back.
            val webViewStopRunnable = Runnable {
                if (webViewTimeoutFlag && actionType == ACTION_TYPE.ACTION_PAYMENT) {
                    val loadHtml = IapWardCatalog.getShowPaymentLocalHTMLSource(activity)
                    mWebView.loadData(loadHtml, "text/html;charset=UTF-8", "UTF-8")
                }
            }

            pendingStopRunnable = webViewStopRunnable
            mHandler.postDelayed(webViewStopRunnable, 10000)
            webProgressDialog.setMessage(loadingText)
            webProgressDialog.setCancelable(true)

            // A finishing activity cannot host a new window, so the progress dialog is skipped
            // then; the isShowing check stops repeated page starts, such as redirects, from
            // calling show again.
            if (!activity.isFinishing) {
                if (!webProgressDialog.isShowing) {
                    activity.runOnUiThread { webProgressDialog.show() }
                }
            }
            super.onPageStarted(view, url, favicon)
        }

        /**
         * In payment mode, a load failure swaps in the bundled page at once instead of waiting for
         * the timer; store mode only logs it.
         */
        override fun receivedErrorEvent(view: WebView,
                                        errorCode: Int,
                                        description: String?,
                                        failingUrl: String?) {
            LoggerImpl.w("[HiveIAP] IAPWebViewDialog receivedErrorEvent errorCode: $errorCode, $description, failingUrl: $failingUrl")
            if (actionType == ACTION_TYPE.ACTION_PAYMENT) {
                val loadHtml = IapWardCatalog.getShowPaymentLocalHTMLSource(activity)
                view.loadData(loadHtml, "text/html;charset=UTF-8", "UTF-8")
            }
        }

        /**
         * HTTP status errors are only logged and passed to the superclass, and they do not trigger
         * the local fallback.
         */
        override fun onReceivedHttpError(view: WebView,
                                         request: WebResourceRequest,
                                         errorResponse: WebResourceResponse) {
            LoggerImpl.d("[HiveIAP] IAPWebViewDialog onReceivedHttpError statusCode: ${errorResponse.statusCode}, failingUrl: ${request.url}")
            super.onReceivedHttpError(view, request, errorResponse)
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            LoggerImpl.d("[HiveIAP] IAPWebViewDialog WebViewCallBack onPageFinished url: $url")
            // Clearing the flag turns any pending timer into a no-op, even if it still fires.
            webViewTimeoutFlag = false

            if (webProgressDialog.isShowing) {
                webProgressDialog.dismiss()
            }

            // mBackButton is only set in store mode, so in payment mode this block changes
            // nothing. A disabled button is tinted dark grey, and the tint is cleared once there
            // is history to go back to.
            if (mWebView.canGoBack()) {
                if (mBackButton != null) {
                    mBackButton?.isEnabled = true
                    mBackButton?.drawable?.clearColorFilter()
                }
            } else {
                if (mBackButton != null) {
                    mBackButton?.isEnabled = false
                    mBackButton?.drawable?.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP)
                }
            }
        }

        // 클래스 존재 여부를 확인한다.
        private fun findClassForName(moduleFullName: String): Boolean {
            var response = false
            try {
                Class.forName(moduleFullName)
                response = true
            } catch (e: Exception) {
            }

            return response
        }

    }

    // 간편결제 URL Scheme 처리
    private inner class IapSchemeHandler : HiveSchemeHandler() {
        /**
         * Checks three cases in order: the c2s result, the gcp WeChat request, and everything
         * else, which goes through the blacklist and then the Alipay check.
         */
        override fun schemeEvent(view: WebView, scheme: Scheme): Boolean {

            LoggerImpl.d("[HiveIAP] IAPWebViewDialog schemeEvent url : $scheme")
            var ret = false
            try {
                // This is the outcome path: the full URL is stored for listener, and then the
                // dialog is closed, which invokes listener with it.
                if ("c2s" == scheme.scheme && "marketSelectResult" == scheme.host) {
                    this@IapWebViewDialog.scheme = scheme.url
                    iapDialog.dismiss()
                    ret = true
                } else if ("gcp" == scheme.scheme && "purchaseRequest" == scheme.host) {
                    // 위챗pay url scheme 처리
                    (HiveModuleManager.getHiveModule(MarketLebi::class.java.name) as? MarketLebi)?.run {
                        val uri = Uri.parse(scheme.url)
                        // The WeChat callback only steps the WebView back one page. If the
                        // MarketLebi module is unavailable, an error is logged but ret still
                        // becomes true.
                        this.purchaseLebiOnWechat(this@IapWebViewDialog.activity, uri, MarketLebi.OnWXPayListener { view.goBack() })
                    }?: LoggerImpl.e("MarketLebi Library Missing.")

                    ret = true
                } else {
                    (HiveModuleManager.getHiveModule(MarketLebi::class.java.name) as? MarketLebi)?.run {
                        // The return inside run is a non-local return from schemeEvent, so any URL
                        // that starts with a blacklist entry yields true at once and skips the
                        // Alipay check.
                        this.lebiBlackListUrl?.let { blackList ->
                            for (i in blackList.indices) {
                                if (scheme.url.startsWith(blackList[i])) {
                                    // 블랙 리스트에 포함되어 있으면 우선 무시한다.
                                    return true
                                }
                            }
                        }
                    }
                    // Otherwise the result is whatever alipayInterceptorWithUrl returns; without
                    // the MarketLebi module, ret keeps its false value.
                    ret = (HiveModuleManager.getHiveModule(MarketLebi::class.java.name) as? MarketLebi)?.run {
                        alipayInterceptorWithUrl(this@IapWebViewDialog.activity, view, scheme.url, true) // 알리페이 URL 처리
                    } ?: ret
                }
            } catch (e: Exception) {
                // The exception is logged, and the method returns ret as it stood when the
                // exception was thrown.
                LoggerImpl.w("[HiveIAP] IAPWebViewDialog url scheme error: $e")
            }
            return ret
        }
    }
}
