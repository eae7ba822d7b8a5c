package com.galvivo.auth

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.galvivo.base.Android
import com.galvivo.core.Scheme
import com.galvivo.core.webview.HiveWebView
import com.galvivo.core.webview.HiveWebViewClient
import com.galvivo.logger.LoggerImpl
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.Resource
import com.galvivo.ui.effect.ColorAnimation
import com.galvivo.webview.HiveSchemeHandler
import java.io.UnsupportedEncodingException

/**
 * Shows the Login Center select page in a full-screen web view [Dialog]
 * and reports the selection when the dialog is dismissed.
 *
 * <p>
 * The page is requested with the account's OAuth token from [HiveLifecycle].
 */
internal class LoginCenterSelectDialog {
    /**
     * Owner activity of the dialog
     */
    internal val activity: Activity
    /**
     * The flag of [Dialog]'s showing status
     */
    val isShowing: Boolean
        get() = if (::webViewDialog.isInitialized) webViewDialog.isShowing else false

    /**
     * Callback invoked when the dialog is dismissed
     */
    private var authLoginCenterSelectDialogListener: AuthLoginCenterSelectDialogListener? = null
    /**
     * [Dialog] property for Select web view
     */
    private lateinit var webViewDialog: Dialog
    private lateinit var closeButton: ImageView
    private lateinit var closeButtonText: TextView
    private lateinit var closeButtonAnimation: ColorAnimation
    private lateinit var closeButtonTextAnimation: ColorAnimation
    private lateinit var topLayout: RelativeLayout
    private var select: String? = null
    private var scheme: String? = null
    private var host: String? = null

    /**
     * Constructor.
     *
     * @param activity [HiveWebView]'s owner activity
     * @param url page url
     * @param postData Query String
     * @param onPostWebViewListener For callback after webview closes
     */
    constructor(activity: Activity, url: String, postData: String, onPostWebViewListener: AuthLoginCenterSelectDialogListener?) {

        LoggerImpl.dL(
            AuthDataInterface.TAG,
            "[AuthLoginCenterSelectDialog] url : " + url + " , postData : " + postData
        )

        LoggerImpl.dR(AuthDataInterface.TAG, "[AuthLoginCenterSelectDialog] url : $url")

        this.activity = activity
        authLoginCenterSelectDialogListener = onPostWebViewListener
        webViewDialog = onCreateWebViewDialog(url, postData)
    }

    /**
     * Constructor.
     *
     * @param activity [HiveWebView]'s owner activity
     * @param url page url
     * @param postData Query String
     * @param scheme scheme that closes the dialog with the selected url
     * @param host host that closes the dialog with the selected url
     * @param onPostWebViewListener For callback after webview closes
     */
    constructor(activity: Activity, url: String, postData: String, scheme: String, host: String, onPostWebViewListener: AuthLoginCenterSelectDialogListener?) {

        LoggerImpl.dL(
            AuthDataInterface.TAG,
            "[AuthLoginCenterSelectDialog] url : " + url + " , postData : " + postData
        )

        LoggerImpl.dR(AuthDataInterface.TAG, "[AuthLoginCenterSelectDialog] url : $url")

        this.activity = activity
        this.scheme = scheme
        this.host = host
        authLoginCenterSelectDialogListener = onPostWebViewListener
        webViewDialog = onCreateWebViewDialog(url, postData)
    }

    /**
     * Display webview dialog(AuthLoginCenterSelectDialog).
     */
    fun show() {
        LoggerImpl.i(AuthDataInterface.TAG, "[AuthLoginCenterSelectDialog] show")
        Handler(Looper.getMainLooper()).post { webViewDialog.show() }
    }

    /**
     * Builds the web view dialog.
     *
     * @param strURL strURL for initialize
     * @param postData Query String for initialize
     * @return the web view dialog
     */
    private fun onCreateWebViewDialog(strURL: String, postData: String): Dialog {
        // Create the dialog
        val dialog = Dialog(
            activity,
            android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen
        )

        dialog.setOnDismissListener {
            if (authLoginCenterSelectDialogListener != null) {
                authLoginCenterSelectDialogListener!!.onWebViewFinish(select)
            }
        }

        dialog.setContentView(Resource.getLayoutId(activity, "social_dialog"))
        topLayout = dialog.findViewById(Resource.getViewId(activity, "social_DialogTopBar"))
        // Get webview
        val webView = dialog.findViewById<HiveWebView>(Resource.getViewId(activity, "social_HiveWebview"))
        // Get loadingDialog
        val loadingDialog = dialog.findViewById<ProgressBar>(Resource.getViewId(activity, "social_HiveSpinner"))
        // Get closeButton
        closeButton = dialog.findViewById(Resource.getViewId(activity, "social_BackToGameArrow"))
        // Get closeButtonText
        closeButtonText = dialog.findViewById(Resource.getViewId(activity, "social_BackToGame"))

        updateNativeTopBar()

        // Disable loadingDialog
        loadingDialog.visibility = View.GONE

        val closeButtonTextColorOn     = Color.WHITE
        val closeButtonTextColorOff    = Color.argb(117, 255, 255, 255)
        val closeButtonColorOn     = Color.TRANSPARENT
        val closeButtonColorOff    = Color.argb(117, 0, 0, 0)

        closeButtonTextAnimation = ColorAnimation(closeButtonText, closeButtonTextColorOn, closeButtonTextColorOff, 150L)
        closeButtonAnimation = ColorAnimation(closeButton, closeButtonColorOn, closeButtonColorOff, 150L)

        closeButtonText.setOnTouchListener { v: View?, event: MotionEvent ->
            this.onCloseButtonTouch(event, 150L)
        }
        // Shift the arrow's touch into the text's coordinates so both share one hit area
        closeButton.setOnTouchListener { v: View?, event: MotionEvent ->
            val eventX = event.x + (closeButton.left - closeButtonText.left)
            event.setLocation(eventX, event.y)
            this.onCloseButtonTouch(event, 150L)
        }

        createWebView(webView, strURL, postData)
        return dialog
    }
    private fun onCloseButtonTouch(event: MotionEvent, delay: Long): Boolean {
        val left = closeButtonText.left
        val top = closeButtonText.top
        val right = closeButton.right
        val bottom = closeButton.bottom
        val closeButtonRect = Rect(left, top, right, bottom)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                closeButtonTextAnimation.startChangeAnimation()
                closeButtonAnimation.startChangeAnimation()
            }
            MotionEvent.ACTION_UP -> {
                if (closeButtonRect.contains(closeButtonRect.left + event.x.toInt(), closeButtonRect.top + event.y.toInt())) {
                    Handler(Looper.getMainLooper()).postDelayed({ dismiss() }, delay)
                }
                else {
                    closeButtonTextAnimation.startReverseAnimation()
                    closeButtonAnimation.startReverseAnimation()
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (closeButtonRect.contains(closeButtonRect.left + event.x.toInt(), closeButtonRect.top + event.y.toInt())) {
                    closeButtonTextAnimation.startChangeAnimation()
                    closeButtonAnimation.startChangeAnimation()
                }
                else {
                    closeButtonTextAnimation.startReverseAnimation()
                    closeButtonAnimation.startReverseAnimation()
                }
            }
            else -> return false
        }
        return true
    }
    /**
     * Set Top bar size
     *
     * @param ratio base size in dp, scaled down by the screen width
     * @param isTextSize True to return the scaled size without converting it to pixels
     * @return the scaled size, in pixels unless [isTextSize] is true
     */
    private fun setTopBarSize(ratio: Int, isTextSize: Boolean): Int {
        val metrics = activity.resources.displayMetrics
        var intResult: Int
        val viewSize: Point
        val viewWidth: Float
        val viewHeight: Float

        viewSize = if (activity.isInMultiWindowMode)
            Android.getDisplaySize(activity)
        else
            Android.getRealDisplaySize(activity)

        viewWidth = viewSize.x / metrics.density
        viewHeight = viewSize.y / metrics.density

        val result: Float
        if (viewWidth > viewHeight) {
            // Landscape
            result = if (viewWidth >= 1024) ratio.toFloat() / 1
            else if (viewWidth >= 768) ratio.toFloat() / 1.25f
            else if (viewWidth >= 736) ratio.toFloat() / 1.3043479f
            else if (viewWidth >= 640) ratio.toFloat() / 1.5f
            else if (viewWidth >= 568) ratio.toFloat() / 1.6901408f
            else ratio / 2f
        } else {
            // Portrait or same
            result = if (viewWidth >= 640) ratio.toFloat() / 1
            else if (viewWidth >= 600) ratio.toFloat() / 1.0666667f
            else if (viewWidth >= 480) ratio.toFloat() / 1.3333334f
            else if (viewWidth >= 414) ratio.toFloat() / 1.5458937f
            else if (viewWidth >= 360) ratio.toFloat() / 1.7777778f
            else ratio / 2f
        }
        if (isTextSize) {
            intResult = Math.round(result)
        } else {
            intResult = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Math.floor(result.toDouble()).toFloat(), metrics))
        }
        return intResult
    }

    /**
     * Set Top bar size.
     */
    private fun updateNativeTopBar() {
        topLayout.layoutParams.height = setTopBarSize(68, false)
        val close_button_param = closeButton.layoutParams as RelativeLayout.LayoutParams
        close_button_param.width = setTopBarSize(16, false)
        close_button_param.height = setTopBarSize(26, false)
        close_button_param.rightMargin = setTopBarSize(20, false)
        val close_button_param_text = closeButtonText.layoutParams as RelativeLayout.LayoutParams
        close_button_param_text.rightMargin = setTopBarSize(10, false)
        closeButtonText.textSize = setTopBarSize(28, true).toFloat()
        topLayout.invalidate()
    }

    /**
     * Initialize WebView.
     *
     * @param webView web view to initialize
     * @param strURL strURL for initialize
     * @param strQuery Query String for initialize
     * @return the initialized web view
     */
    private fun createWebView(webView: HiveWebView, strURL: String, strQuery: String): View {
        var strQuery = strQuery
        if (TextUtils.isEmpty(strQuery)) {
            strQuery = ""
        }

        webView.settings.setBuiltInZoomControls(true)
        webView.settings.useWideViewPort = true
        webView.setPadding(0, 0, 0, 0)
        webView.webViewClient = WebViewCallBack()
        webView.settings.javaScriptEnabled = true

        try {
            webView.oauthToken = HiveLifecycle.account.oauthToken
            webView.postUrlCI(strURL, strQuery.toByteArray(Charsets.UTF_8))
        } catch (e: UnsupportedEncodingException) {
            LoggerImpl.w(AuthDataInterface.TAG, "[LoginCenterSelectDialog] createWebView Exception : $e")
        }

        return webView
    }

    internal fun dismiss() {
        webViewDialog.dismiss()
    }

    /**
     * Custom SchemeHandler
     */
    private inner class LoginCenterSchemeHandler : HiveSchemeHandler() {
        var isProgressingScheme: Boolean = false

        override fun schemeEvent(view: WebView, scheme: Scheme): Boolean {
            LoggerImpl.dL(
                AuthDataInterface.TAG,
                "[LoginCenterSelectDialog] schemeEvent: $scheme"
            )

            LoggerImpl.dR(AuthDataInterface.TAG, "[LoginCenterSelectDialog] schemeEvent")

            try {
                if (TextUtils.equals(this@LoginCenterSelectDialog.scheme, scheme.scheme)
                    && TextUtils.equals(this@LoginCenterSelectDialog.host, scheme.host)
                    && !isProgressingScheme
                ) {
                    isProgressingScheme = true
                    select = scheme.url
                    webViewDialog.dismiss()
                    return true
                } else if (TextUtils.equals("c2s", scheme.scheme) && TextUtils.equals(
                        "logincenter",
                        scheme.host
                    ) && !isProgressingScheme
                ) {
                    isProgressingScheme = true
                    select = scheme.parameter["vid"]
                    webViewDialog.dismiss()
                    return true
                }
            } catch (e: Exception) {
                LoggerImpl.w(AuthDataInterface.TAG, "[LoginCenterSelectDialog] schemeEvent Exception : " + e)
            }
            return super.schemeEvent(view, scheme)
        }
    }

    /**
     * WebViewClient CallBack
     */
    internal inner class WebViewCallBack : HiveWebViewClient(LoginCenterSchemeHandler()) {
        /**
         * Progress Dialog
         */
        internal val webProgressDialog: ProgressDialog by lazy {
            ProgressDialog(activity).apply {
                setMessage(setLoadingText())
            }
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            LoggerImpl.d(AuthDataInterface.TAG, "[LoginCenterSelectDialog] onPageStarted url: $url")
            webProgressDialog.show()
        }

        override fun onPageFinished(view: WebView, url: String) {
            LoggerImpl.d(AuthDataInterface.TAG, "[LoginCenterSelectDialog] onPageFinished url: $url")
            super.onPageFinished(view, url)
            if (webProgressDialog.isShowing) {
                webProgressDialog.dismiss()
            }
        }
        // Loading message for the progress dialog
        private fun setLoadingText(): String =
            Resource.getString("hive_logincenter_select_dialog_loading") ?: "Loading..."
    }

    /**
     * Listener notified when the select dialog is dismissed
     */
    interface AuthLoginCenterSelectDialogListener {
        // After individual webview is closed
        fun onWebViewFinish(select: String?)
    }
}
