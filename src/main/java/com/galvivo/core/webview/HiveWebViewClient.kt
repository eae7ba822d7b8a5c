/*
 * Routes WebView callbacks for a Hive web view. Page loads are timed and logged, image requests
 * may be answered from HiveResourceLoader bytes instead of the network, and navigations go to the
 * SchemeHandler given at construction. Load errors are logged, and main-frame errors are passed to
 * receivedErrorEvent for subclasses to handle. The deprecated and request-based overloads of each
 * callback reach the same shared paths.
 */
package com.galvivo.core.webview

import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.webkit.MimeTypeMap
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.Logger
import com.galvivo.core.cache.HiveResourceLoader
import java.io.ByteArrayInputStream

abstract class HiveWebViewClient(private val schemeHandler: SchemeHandler) : WebViewClient() {

    private fun getCurrentTimeMillis(): Long {
        return System.currentTimeMillis()
    }

    /**
     * Start time for each URL, written in onPageStarted and read in onPageFinished. Entries are
     * keyed by the exact URL string, so a finish URL that differs from the start URL finds no
     * entry.
     */
    private val timeLogMap = LinkedHashMap<String, Long>()

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        Logger.d("[HiveWebViewClient] onPageStarted : $url")
        timeLogMap[url] = getCurrentTimeMillis()

        HiveResourceLoader.delayed()

        super.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView, url: String) {
        // Elapsed time is the finish time minus the stored start, e.g. a start at 1000 and a
        // finish at 1450 logs 450. With no stored start, the text "unknown" is logged instead.
        val t = timeLogMap[url]?.let { getCurrentTimeMillis() - it } ?: "unknown"
        Logger.d("[HiveWebViewClient] onPageFinished : $url ($t Millis)")
        super.onPageFinished(view, url)
    }

    @Suppress("OVERRIDE_DEPRECATION")
    @Deprecated("Deprecated in Java")
    override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
        return hiveResourceHandle(url)
    }

    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest
    ): WebResourceResponse? {
        val url = request.url.toString()
        return hiveResourceHandle(url)
    }

    /**
     * Returns a response only for image URLs the loader can supply right away; null leaves the
     * WebView to fetch the URL itself. The MIME type comes only from the URL extension, e.g.
     * .../logo.png gives png and image/png, so a URL without an extension is never intercepted.
     */
    private fun hiveResourceHandle(url: String): WebResourceResponse? {
        var rtn: WebResourceResponse? = null

        val fileType = MimeTypeMap.getFileExtensionFromUrl(url)
        val fileMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileType)

        // Favicons are excluded by name, case-insensitively, even when they pass the image check.
        if (fileMimeType?.startsWith("image", true) == true
            && !url.endsWith("favicon.ico", true)
        ) {
            val result = HiveResourceLoader.loadResourceImmediately(url)
            if (result != null) {
                Logger.d("[HiveWebViewClient] intercept request success: $url ($fileType, $fileMimeType)")
                rtn =
                    WebResourceResponse(fileMimeType, "utf-8", ByteArrayInputStream(result))
            }
        }

        return rtn
    }

    override fun onLoadResource(view: WebView, url: String) {
        super.onLoadResource(view, url)
    }

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        Logger.w(
            "[HiveWebViewClient] onReceivedSslError errorCode: ${error.primaryError}, failingUrl : ${error.url}"
        )
        // Calling super keeps the default WebViewClient handling, which cancels the load; this
        // override only adds the log.
        super.onReceivedSslError(view, handler, error)
    }

    @Suppress("OVERRIDE_DEPRECATION")
    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        Logger.d("[HiveWebViewClient] shouldOverrideUrlLoading url : $url")

        // Any exception from parsing or from the handler is logged and turned into false, so the
        // WebView loads the URL itself.
        return try {
            val uri = Uri.parse(url)
            this.schemeHandler.handle(view, uri)
        } catch (e: Exception) {
            Logger.w("[HiveWebViewClient] schemeEvent Exception : $e")
            false
        }
    }

    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest
    ): Boolean {
        Logger.d("[HiveWebViewClient] shouldOverrideUrlLoading WebResourceRequest : ${request.url}")
        // Unlike the string overload, this call has no try/catch, so exceptions from the handler
        // reach the caller.
        return this.schemeHandler.handle(view, request.url)
    }


    // error
    @Suppress("OVERRIDE_DEPRECATION")
    @Deprecated("Deprecated in Java")
    override fun onReceivedError(
        view: WebView,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        Logger.w(
            """
                |[HiveWebViewClient] onReceivedError 
                |    errorCode: $errorCode
                |    description: $description
                |    failingUrl: $failingUrl""".trimMargin()
        )
        // This overload forwards every error, because it has no request that could tell main-frame
        // and sub-frame errors apart.
        receivedErrorEvent(view, errorCode, description, failingUrl)
    }

    override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        Logger.w(
            """
                |[HiveWebViewClient] onReceivedError 
                |    request url: ${request?.url}
                |    request isForMainFrame: ${request?.isForMainFrame}
                |    request headers: ${request?.requestHeaders}    error errorCode: ${error?.errorCode}
                |    error description: ${error?.description}""".trimMargin()
        )

        // Only main-frame failures reach receivedErrorEvent, and -99 is passed when error is null.
        // A null request falls into the sub-frame branch.
        if (request != null && request.isForMainFrame) {
            receivedErrorEvent(
                view,
                error?.errorCode ?: -99,
                error?.description?.toString(),
                request.url?.toString()
            )
        } else {
            // Sub-frame errors only show a long Toast, and only when core logging is on and the
            // init context exists to build it.
            if (Logger.coreLogEnable && HiveCoreInitializer.isInitContextInitialized()) {
                Toast.makeText(
                    HiveCoreInitializer.initContext,
                    "onReceivedError in SubFrame(${error?.description})",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * Empty hook that subclasses override to react to load errors. Both onReceivedError overloads
     * call it.
     */
    open fun receivedErrorEvent(
        view: WebView,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
    }
}
