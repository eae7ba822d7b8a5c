/*
 * Shows an authentication web page inside the host activity, loads it with GET or POST, and
 * reports one outcome to an AuthV4WebViewListener. The constructor stores the request and calls
 * createWebView, which inflates the layout, wires the close button and installs a WebViewCallBack
 * with AuthV4WebSchemeHandler; show then loads the page. Custom-scheme navigations either end the
 * flow with their url as the result or go to handleHiveScheme. Load errors and timeouts first
 * retry once on a mirror url, then record the error fields and call dismiss. dismiss picks the
 * success or error callback by whether webViewErrorCode is still 0.
 */
package com.galvivo.authv4.webviewflow

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.Toast
import com.galvivo.AuthV4
import com.galvivo.Configuration
import com.galvivo.Logger
import com.galvivo.ResultAPI
import com.galvivo.base.Android
import com.galvivo.base.HivePicture
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.Scheme
import com.galvivo.core.webview.HiveWebView
import com.galvivo.core.webview.HiveWebViewClient
import com.galvivo.core.webview.SchemeHandler
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.UrlManager
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.R
import com.galvivo.ui.Resource
import com.galvivo.ui.ViewResizer
import com.galvivo.ui.view.HiveAnimationButton
import com.galvivo.webview.HiveSchemeHandler
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Subclasses can pass their own HiveWebViewClient to createWebView and can override the back, show
 * and dismiss behaviour.
 */
open class AuthV4WebView {
    interface AuthV4WebViewListener {
        fun onWebViewFinish(scheme: String?)
        fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?)
    }

    protected var activity: Activity
    /**
     * loadWebView treats null or blank as a GET request and any other value as the body of a POST.
     */
    protected var postData: String? = null
    protected lateinit var webView: HiveWebView
    protected var progressBar: ProgressBar? = null
    protected var url = ""
    /**
     * Becomes the argument of onWebViewFinish: the scheme url that ended the flow, or null when
     * the view is closed by the button or back key.
     */
    protected var select: String? = null
    protected var scheme: String? = null
    protected var host: String? = null
    /**
     * createWebView reads this value, so it has to be set before createWebView runs, as the second
     * constructor does.
     */
    protected var closeButtonType = CloseButtonType.TYPE_NORMAL
    internal var loadingText: String? = "Loading..."
    protected var authV4WebViewDialogListener: AuthV4WebViewListener? = null

    /**
     * Zero means success when dismiss reports. receivedErrorEvent stores any other code, which
     * sends the report to onReceivedError with the two fields below.
     */
    internal var webViewErrorCode = 0
    internal var webViewDescription: String? = null
    internal var webViewFailingUrl: String? = null
    internal var viewResizer: ViewResizer? = null

    enum class CloseButtonType {
        TYPE_NONE, TYPE_NORMAL, TYPE_THEME, TYPE_SIGN_IN_APPLE
    }

    /**
     * This constructor leaves webView uninitialized. show creates it on its first call.
     */
    constructor(activity: Activity) {
        this.activity = activity
        loadingText = Resource.getString("hive_useragree_dialog_loading")
    }

    /**
     * AuthV4 Sign In Web View Dialog
     *
     * @param activity [android.content.Context] instance
     * @param url      url to load
     */
    constructor(
        activity: Activity,
        url: String,
        postData: String? = null,
        scheme: String? = null,
        host: String? = null,
        buttonType: CloseButtonType = CloseButtonType.TYPE_NORMAL,
        onPostWebViewListener: AuthV4WebViewListener
    ) : this(activity) {
        // The two log calls carry different detail: one includes the post data, the other only the
        // url.
        LoggerImpl.dL(AuthV4.TAG, "[AuthV4WebViewDialog] \nurl : $url\npostData : $postData")
        LoggerImpl.dR(AuthV4.TAG, "[AuthV4WebViewDialog] \nurl : $url")
        this.url = url
        // Blank post data is stored as an empty string, which still selects GET in loadWebView.
        this.postData = if (postData.isNullOrBlank()) "" else postData
        this.scheme = scheme
        this.host = host
        this.closeButtonType = buttonType
        authV4WebViewDialogListener = onPostWebViewListener
        // createWebView calls setContentView, so building this object replaces the activity's
        // whole content.
        createWebView()
    }

    /**
     * Always returns true, so the back event is consumed even when it closes the view.
     */
    open fun onBackPressed(): Boolean {
        return internalBackPressed()
    }

    open fun dismiss() {
        progressBar?.visibility = View.GONE
        // stop WebView
        if (::webView.isInitialized) {
            if (webView.isShown) {
                webView.stopLoading()
            }
        }

        // The listener runs later on the main looper, so the error fields and select are read when
        // the posted block runs, not when dismiss is called.
        Handler(Looper.getMainLooper()).post {
            if (authV4WebViewDialogListener != null) {
                LoggerImpl.d(AuthV4.TAG, "[AuthV4WebViewDialog] Code check :::: " + webViewErrorCode + "\n")
                if (webViewErrorCode == 0) {
                    authV4WebViewDialogListener?.onWebViewFinish(select)
                } else {
                    authV4WebViewDialogListener?.onReceivedError(webViewErrorCode, webViewDescription, webViewFailingUrl)
                }
                // Clearing the listener means a later dismiss, for example from the close button
                // after an error, delivers nothing more.
                authV4WebViewDialogListener = null
            }
        }
    }

    private fun loadWebView() {
        // The current account token is applied before every load, including a reload on a mirror
        // url.
        webView.oauthToken = HiveLifecycle.account.oauthToken

        // GET when there is no post data, otherwise POST
        if (postData.isNullOrBlank()) {
            webView.loadUrl(url)
        } else {
            try {
                // Kotlin's toByteArray encodes in UTF-8.
                val data: ByteArray? = postData?.toByteArray()
                webView.postUrlCI(url, data ?: ByteArray(0))
            } catch (t: Throwable) {
                // A failure here is only logged. The listener is not called.
                Logger.w("[AuthV4WebViewDialog] loadWebView catching: $t")
            }
        }
    }

    open fun show() {
        LoggerImpl.d(AuthV4.TAG, "[AuthV4WebViewDialog] show")
        // This covers objects built with the single-argument constructor, which never called
        // createWebView.
        if (::webView.isInitialized == false) {
            createWebView()
        }
        loadWebView()
    }

    /**
     * The default client combines the page-event callbacks below with this class's scheme
     * handling.
     */
    open fun createWebView(webViewClient: HiveWebViewClient = WebViewCallBack(AuthV4WebSchemeHandler())) {
        activity.setContentView(Resource.getLayoutId(activity, "hive_authv4_dialog"))
        viewResizer = ViewResizer(activity)

        val background = ColorDrawable(Color.BLACK)
        // An alpha of 204 out of 255 gives roughly 80% opaque black behind the transparent web
        // view.
        background.alpha = 204
        activity.window?.decorView?.background = background

        webView = activity.findViewById(Resource.getViewId(activity, "hive_authv4_webview"))
        webView.setBackgroundColor(Color.TRANSPARENT)

        progressBar = activity.findViewById(Resource.getViewId(activity, "hive_authv4_webview_spinner"))
        progressBar?.visibility = View.GONE

        val closeButton = activity.findViewById<HiveAnimationButton>(Resource.getViewId(activity, "hive_authv4_close_button"))
        // The non-null assertion throws if the inflated layout has no view with this id.
        setButtonType(closeButtonType, closeButton!!)
        // Close button dismisses the view
        closeButton.setOnClickedListener(object : HiveAnimationButton.OnClickedListener {
            override fun onClick() {
                dismiss()
            }
        })

        setWebViewSettings(webViewClient)
    }

    protected fun setButtonType(buttonType: CloseButtonType, button: HiveAnimationButton) {
        // TYPE_THEME matches the empty else branch and keeps the button exactly as inflated. The
        // other types set the normal image plus the images used for the pressed and released
        // states.
        when (buttonType) {
            CloseButtonType.TYPE_NONE -> {
                button.visibility = View.GONE
            }
            CloseButtonType.TYPE_NORMAL -> {
                button.setImageResource(R.drawable.hive_default_popup_btn_close_up_dark)
                button.offAnimationResourcesId = R.drawable.hive_default_popup_btn_close_down_dark
                button.onAnimationResourcesId = R.drawable.hive_default_popup_btn_close_up_dark
            }
            CloseButtonType.TYPE_SIGN_IN_APPLE -> {
                button.setImageResource(R.drawable.hive_default_popup_btn_close_up)
                button.offAnimationResourcesId = R.drawable.hive_default_popup_btn_close_down
                button.onAnimationResourcesId = R.drawable.hive_default_popup_btn_close_up
            }
            else -> {}
        }
    }

    protected fun setWebViewSettings(webViewClient: HiveWebViewClient, chromeClient: WebChromeClient? = null) {
        webView.settings.setBuiltInZoomControls(true)
        webView.settings.useWideViewPort = true
        webView.settings.defaultTextEncodingName = "UTF-8"
        webView.settings.domStorageEnabled = true
        webView.setPadding(0, 0, 0, 0)
        webView.webViewClient = webViewClient
        // With no chrome client given, the web view keeps whatever chrome client it already has.
        if (chromeClient != null) {
            webView.webChromeClient = chromeClient
        }
        webView.settings.javaScriptEnabled = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        // LOAD_NO_CACHE makes every load go to the network rather than the cache.
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
    }

    internal open fun internalBackPressed(): Boolean {
        // Back moves through the page history first. Only on the first page does it stop loading
        // and close the view.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            progressBar?.visibility = View.GONE
            // stop WebView
            if (webView.isShown) {
                webView.stopLoading()
            }
            dismiss()
        }
        return true
    }

    /**
     * Always returns true, so the scheme url is never loaded as a page. The view closes for every
     * host except "getpicture" and "openbrowser" without close=true.
     */
    open fun handleHiveScheme(uri: Uri): Boolean {
        LoggerImpl.dL(AuthV4.TAG, "[AuthV4WebViewDialog] \nhandleHiveScheme: $uri\n")
        LoggerImpl.dR(AuthV4.TAG, "[AuthV4WebViewDialog] \nhandleHiveScheme: ${uri.toString().length}\n")
        var isCloseScheme = true
        when (uri.host) {
            "close" -> isCloseScheme = true
            "openbrowser" -> {
                try {
                    isCloseScheme = uri.getBooleanQueryParameter("close", false)
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    intent.data = Uri.parse(uri.getQueryParameter("url"))
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                    isCloseScheme = true
                }
            }

            "getpicture" -> {
                // Picking a picture keeps the page open so its script can receive the result.
                isCloseScheme = false
                // getQueryParameter throws for a non-hierarchical uri, which falls back to
                // "gallery". A missing parameter gives null, and then neither the camera nor the
                // gallery branch runs.
                val type = try {
                    uri.getQueryParameter("type")
                } catch (e: Exception) {
                    e.printStackTrace()
                    "gallery"
                }
                // A missing value gives 500, and so does a non-numeric one such as
                // maxLongSize=abc, because its NumberFormatException is caught.
                val maxLongSize = try {
                    uri.getQueryParameter("maxLongSize")?.toInt() ?: 500
                } catch (e: Exception) {
                    e.printStackTrace()
                    500
                }
                val outputFileType = try {
                    uri.getQueryParameter("outputFileType") ?: "JPEG"
                } catch (e: Exception) {
                    e.printStackTrace()
                    "JPEG"
                }
                // Like maxLongSize: missing or non-numeric values give 100.
                val quality = try {
                    uri.getQueryParameter("quality")?.toInt() ?: 100
                } catch (e: Exception) {
                    e.printStackTrace()
                    100
                }
                if (type == "camera") {
                    HivePicture.getPictureFromCamera(
                        maxLongSize, outputFileType, quality,
                        object : HivePicture.HivePictureResultListener {
                            override fun onHivePictureResult(result: ResultAPI, base64encodeString: String?) {
                                // A failed result or a null string is sent as '' to the page's
                                // getPictureCallback function.
                                webView.loadUrl("javascript:window['native'].getPictureCallback('${(if (result.isSuccess) base64encodeString else null) ?: ""}')")
                            }
                        })
                } else if (type == "gallery") {
                    HivePicture.getPictureFromPhotoPicker(
                        maxLongSize, outputFileType, quality,
                        object : HivePicture.HivePictureResultListener {
                            override fun onHivePictureResult(result: ResultAPI, base64encodeString: String?) {
                                webView.loadUrl("javascript:window['native'].getPictureCallback('${(if (result.isSuccess) base64encodeString else null) ?: ""}')")
                            }
                        })
                }
            }

            else -> isCloseScheme = true
        }
        if (isCloseScheme) {
            select = uri.toString()
            dismiss()
        }
        return true
    }

    private inner class AuthV4WebSchemeHandler : HiveSchemeHandler() {
        override fun schemeEvent(view: WebView, scheme: Scheme): Boolean {
            LoggerImpl.iL(AuthV4.TAG, "[AuthV4WebViewDialog] \nschemeEvent: $scheme\n")
            LoggerImpl.iR(AuthV4.TAG, "[AuthV4WebViewDialog] \nschemeEvent")
            try {
                // The configured scheme and host finish the flow with the scheme url as the result
                if ((this@AuthV4WebView.scheme == scheme.scheme) && (this@AuthV4WebView.host == scheme.host)) {
                    select = scheme.url
                    dismiss()
                    return true
                }
                // Other hosts on the configured scheme, and any hive or c2shub url, go through
                // handleHiveScheme, which handles them all.
                if (scheme.scheme == "hive" || scheme.scheme == "c2shub" || scheme.scheme == this@AuthV4WebView.scheme) {
                    return handleHiveScheme(Uri.parse(scheme.url))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Schemes not matched above, or an exception while handling one, fall back to the base
            // handler.
            return super.schemeEvent(view, scheme)
        }
    }

    protected open inner class WebViewCallBack : HiveWebViewClient {
        /**
         * Allows a single mirror retry per client instance, because reloadMirrorUrl switches it
         * off the first time it runs.
         */
        val reLoadFlag = AtomicBoolean(true)
        /**
         * True while a page is loading. The timeout message only reports an error if this is still
         * set when it arrives.
         */
        var webViewTimeoutFlag = true
        private val timeoutHandler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // A page that did not finish loading in time is treated as a failed load
                if (webViewTimeoutFlag) {
                    receivedErrorEvent(webView, WebViewClient.ERROR_TIMEOUT, "timeout", this@AuthV4WebView.url)
                }
            }
        }

        constructor(schemeHandler: SchemeHandler) : super(schemeHandler)

        fun reloadMirrorUrl(): Boolean {
            // Only the first error tries a mirror. The flag is used up even when no mirror url
            // exists.
            if (reLoadFlag.getAndSet(false)) {
                UrlManager.getMirrorUrl(url)?.let {
                    // Overwriting the outer url makes loadWebView and any later timeout report use
                    // the mirror address.
                    url = it

                    LoggerImpl.eL("\n[AuthV4WebView] Mirror Url: $it")
                    LoggerImpl.eR("\n[AuthV4WebView] Mirror Url enable")

                    if (Configuration.useLog) {
                        Android.runOnMainThread { Toast.makeText(Configuration.getContext(), "[AuthV4WebView] Mirror Url: $it", Toast.LENGTH_LONG).show() }
                    }

                    loadWebView()
                    return true
                }
            }
            return false
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            LoggerImpl.i(AuthV4.TAG, "[AuthV4WebViewDialog] \nonPageStarted: $url\n")
            webViewTimeoutFlag = true
            progressBar?.visibility = View.VISIBLE
            // Dropping earlier messages keeps only one timer, tied to the latest page start. A
            // 10-second connect timeout gives a 10000 ms delay.
            timeoutHandler.removeCallbacksAndMessages(null)
            timeoutHandler.sendEmptyMessageDelayed(0, ConfigurationImpl.getHttpConnectTimeout() * 1000L)
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView, url: String) {
            LoggerImpl.i(AuthV4.TAG, "[AuthV4WebViewDialog] \nonPageFinished: $url\n")
            // A timeout message still in the queue does nothing once the page has finished.
            webViewTimeoutFlag = false
            progressBar?.visibility = View.GONE
            super.onPageFinished(view, url)
        }

        override fun receivedErrorEvent(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
            LoggerImpl.w(AuthV4.TAG, "[AuthV4WebViewDialog] \nreceivedErrorEvent: $errorCode$description\n")
            // A successful mirror reload hides this error from the listener.
            if (reloadMirrorUrl()) {
                return
            }
            webViewErrorCode = errorCode
            webViewDescription = description
            webViewFailingUrl = failingUrl
            // Stops a queued timeout from reporting a second error after this one.
            webViewTimeoutFlag = false
            progressBar?.visibility = View.GONE
            dismiss()
        }
    }
}
