package com.galvivo.authv4.webviewflow

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.http.SslError
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.Toast
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.auth.AuthDataInterface
import com.galvivo.authv4.AuthV4Impl.Agreement
import com.galvivo.base.Android
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.Scheme
import com.galvivo.core.webview.HiveWebViewClient
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.Resource
import com.galvivo.webview.HiveSchemeHandler

/**
 * * 이벤트 동의창 팝업
 */
class AuthV4AgreementView(
    activity: Activity,
    private val agreementList: ArrayList<Agreement>,
    agreementDialogListener: AuthV4AgreementDialogListener?
) : AuthV4WebView(activity) {

    /**
     * Index of the next agreement to take from agreementList. Only nextAgreement() changes it, and
     * it never goes past the list size.
     */
    private var agreementCount: Int = 0
    /**
     * Set by the error callbacks and cleared in onPageFinished. LocalDataRunnable reads it to
     * decide whether to skip the current page.
     */
    private var webViewErrorFlag: Boolean = false
    /**
     * Runs LocalDataRunnable on the main thread. dismiss() removes everything queued on it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val backKeyHandler = BackKeyHandler()
    /**
     * True while the current agreement is REQUIRE. It decides between deny and finish in the
     * listener, and whether dismiss() also finishes the activity.
     */
    var destroyParentActivity = true
    /**
     * Set to true at every page start and to false when the page finishes. If it is still true
     * when the 10 s runnable fires, the page is skipped.
     */
    private var webViewTimeoutFlag: Boolean = true
    private val agreement_version: Int = -1
    /**
     * Agreements passed through closeAgreement() on the non-exit path, in order. Pages skipped by
     * LocalDataRunnable are not added because currentAgreement is nulled first.
     */
    val agreedList = ArrayList<Agreement>()
    /**
     * Last message posted by the page through hiveInterface. It stays empty if the page never
     * posts.
     */
    var jsMessage: String = ""

    private var backKeyText = "Back press again to exit."
    /**
     * Null means the list is used up or the current page was skipped.
     */
    private var currentAgreement: Agreement?

    init {
        // backKeyFlag lives in the companion and is shared by every instance, so it is reset here
        // so the first back press on a new view shows the toast.
        backKeyFlag = false
        backKeyText = Resource.getString("hive_useragree_dialog_backkey") ?: "Tap the Back Button again to exit."
        // With a non-empty list this takes element 0 and leaves agreementCount at 1.
        currentAgreement = nextAgreement()

        url = ""
        postData = if (!TextUtils.isEmpty(postData)) postData else ""
        // AgreementSchemeHandler compares navigations against this scheme and host to tell that a
        // page is done.
        scheme = "c2s"
        host = "activeuser"
        closeButtonType = CloseButtonType.TYPE_NONE
        // With exitEventEnabled and a REQUIRE agreement open, this reports code -17 as a deny. In
        // every other case it reports the agreed list and jsMessage as a finish.
        authV4WebViewDialogListener = object : AuthV4WebViewListener {
            override fun onWebViewFinish(scheme: String?) {
                if(agreementDialogListener != null) {
                    if(ConfigurationImpl.exitEventEnabled) {
                        if(destroyParentActivity) {
                            agreementDialogListener.onAgreementDeny(ResultAPI(-17, ResultAPI.Code.AuthV4AgreementFail_DoExit, ""))
                        }else{
                            agreementDialogListener.onAgreementFinish(agreedList, jsMessage)
                        }
                    }else{
                        agreementDialogListener.onAgreementFinish(agreedList, jsMessage)
                    }
                }
            }

            // Makes the same choice as onWebViewFinish, but the deny carries the web view error
            // code.
            override fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?) {
                val errorMessage = "[AgreementDialog] webView Error : errorCode : $errorCode decsription : $description failingURL : $failingUrl"
                if(agreementDialogListener != null) {
                    if(ConfigurationImpl.exitEventEnabled) {
                        if(destroyParentActivity) {
                            agreementDialogListener.onAgreementDeny(ResultAPI(-17, ResultAPI.Code.AuthV4AgreementFailWithWebviewError_DoExit, ""))
                        }else{
                            agreementDialogListener.onAgreementFinish(agreedList, jsMessage)
                        }
                    }else{
                        agreementDialogListener.onAgreementFinish(agreedList, jsMessage)
                    }
                }
            }

        }

        // Called from init so the scheme handler and page callbacks are in place before the first
        // show().
        createWebView(AgreementWebViewCallback())
    }

    override fun createWebView(webViewClient: HiveWebViewClient) {
        super.createWebView(webViewClient)

        activity.window?.decorView?.background = ColorDrawable(Color.TRANSPARENT)
        // The page calls hiveInterface.postMessage(...). Each call overwrites jsMessage, and the
        // callback runs on a WebView background thread, not the UI thread.
        webView.addJavascriptInterface(object {
            @JavascriptInterface
            fun postMessage(message: String) {
                LoggerImpl.dL(AuthV4.TAG, "JS Interface : $message")
                LoggerImpl.dR(AuthV4.TAG, "JS Interface")
                jsMessage = message
            }
        }, "hiveInterface")
    }

    override fun show() {
        // With no agreement left, the view leaves through closeAgreement() without exiting. That
        // finds no next agreement and dismisses.
        val currentAgreement = this.currentAgreement ?: run {
            destroyParentActivity = false
            closeAgreement()
            return
        }
        val agreementUrl = currentAgreement.url ?: ""
        // A hidden agreement is not displayed but is still added to agreedList, because
        // closeAgreement() records currentAgreement while it is non-null.
        if (this.currentAgreement == null || !currentAgreement.show) {
            destroyParentActivity = false
            closeAgreement()
        } else {
            //url 유효성 체크
            when {
                // A blank URL is passed over the same way as a hidden agreement, so
                // closeAgreement() and show() can chain through several of them in a row.
                agreementUrl.isBlank() -> {
                    destroyParentActivity = false
                    closeAgreement()
                }
                else -> {
                    // For a REQUIRE agreement, closing by back key dismisses with exit instead of
                    // moving to the next agreement.
                    destroyParentActivity = currentAgreement.VIEWMODE == Agreement.ViewMode.REQUIRE
                    url = agreementUrl
                    super.show()
                }
            }
        }
    }

    override fun onBackPressed(): Boolean {
        return internalBackPressed()
    }

    /**
     * Tells the page through backKeyPressed() on every press. The first press shows a toast and
     * arms the flag for 2 s, and a second press in that window dismisses. The press is always
     * consumed.
     */
    override fun internalBackPressed(): Boolean {
        webView.loadUrl("javascript:backKeyPressed();")
        if (!backKeyFlag) {
            Toast.makeText(HiveActivity.getRecentActivity(), backKeyText, Toast.LENGTH_SHORT).show()
            backKeyFlag = true
            backKeyHandler.sendEmptyMessageDelayed(0, 2000)
            return true
        }
        // Dismisses with the current destroyParentActivity, so on a REQUIRE page this takes the
        // exit path.
        dismiss()
        return true
    }

    /**
     * Returns the element at agreementCount and then increments it. For example, with size 2,
     * successive calls give [0], [1], null, null, and the count stays at 2.
     */
    private fun nextAgreement() : Agreement? {
        LoggerImpl.d(AuthV4.TAG, "[AuthV4AgreementDialog] nextAgreement: " + agreementCount)
        val agreement = try {
            if(agreementList.size > agreementCount){
                agreementList[agreementCount++]
            }else{
                null
            }
        } catch (e: Exception) {
            LoggerImpl.w(AuthV4.TAG, "nextAgreement exception: $e")
            null
        }
        LoggerImpl.dL(AuthV4.TAG, "\n$agreement")
        return agreement
    }

    /**
     * On the exit path it dismisses without recording anything. Otherwise it records the current
     * agreement, advances, and calls show(), which may call back in here for the next hidden or
     * blank agreement.
     */
    private fun closeAgreement() {
        if(destroyParentActivity){
            dismiss()
        }else{
            currentAgreement?.let {
                agreedList.add(it)
            }
            val agreement = nextAgreement()
            currentAgreement = agreement
            if (agreement != null) {
                // show() recomputes these two values from the same agreement, so they match what
                // is set here.
                destroyParentActivity = agreement.VIEWMODE == Agreement.ViewMode.REQUIRE
                url = agreement.url ?: ""
                show()
            } else {
                dismiss()
            }
        }
    }

    override fun dismiss() {
        // Cancels any pending LocalDataRunnable so a late timeout cannot call closeAgreement()
        // after the dismissal.
        mainHandler.removeCallbacksAndMessages(null)
        if (progressBar != null) {
            progressBar?.visibility = View.GONE
        }
        if (webView.isShown) {
            webView.stopLoading()
        }
        // Only when exitEventEnabled is off does this finish the activity directly.
        if(destroyParentActivity){
            super.dismiss()
            if(!ConfigurationImpl.exitEventEnabled){
                Android.finish()
            }
        }else{
            super.dismiss()
        }
    }

    private inner class AgreementSchemeHandler : HiveSchemeHandler() {
        override fun schemeEvent(view: WebView, scheme: Scheme): Boolean {
            LoggerImpl.dL(AuthDataInterface.TAG, "[AuthV4AgreementDialog] \nschemeEvent url : $scheme")
            LoggerImpl.dR(AuthDataInterface.TAG, "[AuthV4AgreementDialog] \nschemeEvent")
            try {
                if (this@AuthV4AgreementView.scheme == scheme.scheme
                        && this@AuthV4AgreementView.host == scheme.host) {
                    destroyParentActivity = false
                    currentAgreement?.scheme = scheme.url
                    currentAgreement?.parameter = scheme.parameter
                    closeAgreement()
                    return true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return super.schemeEvent(view, scheme)
        }
    }

    private inner class AgreementWebViewCallback : HiveWebViewClient(AgreementSchemeHandler()) {

        /**
         * One shared instance, so removeCallbacks in onPageStarted cancels the earlier timer
         * before posting a new one.
         */
        var localDataRunnable = LocalDataRunnable()

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            LoggerImpl.dL(AuthDataInterface.TAG, "[AuthV4AgreementDialog] \nonPageStarted url : $url")
            LoggerImpl.dR(AuthDataInterface.TAG, "[AuthV4AgreementDialog] \nonPageStarted")
            progressBar?.visibility = View.VISIBLE

            webViewTimeoutFlag = true
            mainHandler.removeCallbacks(localDataRunnable)
            // Gives each page 10 s to finish loading before it is skipped.
            mainHandler.postDelayed(localDataRunnable, 10000)
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView, url: String) {
            LoggerImpl.dL(AuthDataInterface.TAG, "[AuthV4AgreementDialog] \nonPageFinished url : $url")
            LoggerImpl.dR(AuthDataInterface.TAG, "[AuthV4AgreementDialog] \nonPageFinished")
            // Clearing both flags makes any runnable still queued do nothing when it fires.
            webViewTimeoutFlag = false
            webViewErrorFlag = false
            progressBar?.visibility = View.GONE

            super.onPageFinished(view, url)

            //url 값이 about:blank 일 경우 오류 처리로 전환
            if(TextUtils.equals(url, "about:blank")){
                LoggerImpl.d(AuthV4.TAG, "[AuthV4AgreementDialog] url is blank. try local view.\n")
                webViewErrorFlag = true
                mainHandler.postDelayed(localDataRunnable, 0)
            }
        }

        override fun receivedErrorEvent(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
            LoggerImpl.wL(AuthV4.TAG, "[AuthV4AgreementDialog] receivedErrorEvent url : $failingUrl")
            LoggerImpl.w(AuthV4.TAG, "[AuthV4AgreementDialog] receivedErrorEvent errorCode : $errorCode")
            LoggerImpl.w(AuthV4.TAG, "[AuthV4AgreementDialog] receivedErrorEvent description : $description")
            webViewErrorFlag = true
            // The skip runs 2 s later unless onPageFinished clears the flag first.
            mainHandler.postDelayed(localDataRunnable, 2000)
        }

        override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
            // 서브 리소스 요청의 경우 예외처리(로컬뷰 진입 방지).
            if(request.isForMainFrame){
                LoggerImpl.dL(AuthV4.TAG, "[AuthV4AgreementDialog] onReceivedHttpError url : ${request.url}")
                LoggerImpl.d(AuthV4.TAG, "[AuthV4AgreementDialog] onReceivedHttpError errorResponse : ${errorResponse.statusCode}")
                webViewErrorFlag = true
                mainHandler.postDelayed(localDataRunnable, 2000)
            }else{
                super.onReceivedHttpError(view, request, errorResponse)
            }
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            LoggerImpl.w(AuthV4.TAG, "[AuthV4AgreementDialog] onReceivedSslError ErrorCode : " + error.primaryError)
            LoggerImpl.w(AuthV4.TAG, "[AuthV4AgreementDialog] onReceivedSslError Description : $error")
            super.onReceivedSslError(view, handler, error)
            // The flag is set after the base handler has run, so the page is skipped 2 s later
            // unless it finishes in the meantime.
            webViewErrorFlag = true
            mainHandler.postDelayed(localDataRunnable, 2000)
        }

        inner class LocalDataRunnable : Runnable {
            override fun run() {
                // Skips by nulling currentAgreement, so the page is not recorded, then moves to
                // the next agreement without exiting.
                if(webViewTimeoutFlag || webViewErrorFlag) {
                    progressBar?.visibility = View.GONE
                    // 로딩 시간 초과나 오류 시 현재 동의 항목을 건너뜀
                    destroyParentActivity = false
                    currentAgreement = null
                    closeAgreement()
                }
            }
        }
    }

    /**
     * Message 0, sent by internalBackPressed() after 2000 ms, re-enables the toast on the next
     * back press.
     */
    class BackKeyHandler : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 0) {
                backKeyFlag = false
            }
            super.handleMessage(msg)
        }
    }

    companion object{
        private var backKeyFlag: Boolean = false
    }

    /**
     * onAgreementFinish receives agreedList and jsMessage. onAgreementDeny receives the -17
     * result.
     */
    interface AuthV4AgreementDialogListener {
        fun onAgreementFinish(agreementList : ArrayList<Agreement>, strHwIds : String?)
        fun onAgreementDeny(resultAPI : ResultAPI)
    }
}
