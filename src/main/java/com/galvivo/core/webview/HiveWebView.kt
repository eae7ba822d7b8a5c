package com.galvivo.core.webview

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.webkit.WebView
import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.OauthToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The SDK's web view: posts JSON bodies with the common client information and, to the
 * white-listed domains only, the signed-in account's access token.
 */
@SuppressLint("SetJavaScriptEnabled")
open class HiveWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    class RequestOptions {
        /** adds the SDK's theme to the posted body */
        var supportHiveTheme: Boolean = true
    }

    val requestOptions = RequestOptions()

    var oauthToken: OauthToken? = null

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
    }

    /** a page outside the white-listed domains gets no file access and cannot open windows by itself */
    fun blacklistDomain() {
        settings.allowFileAccess = false
        settings.javaScriptCanOpenWindowsAutomatically = false
    }

    fun postUrlCI(url: String, postData: ByteArray) {
        CoroutineScope(Dispatchers.Main).launch { postUrlBody(url, this@HiveWebView, postData) }
    }

    fun loadUrlCI(url: String) {
        val token = oauthToken?.accessToken
        if (isWhitelistDomain(url) && token != null) {
            loadUrl(url, mapOf(HiveKeys.KEY_X_Access_Token.value to token))
        } else {
            blacklistDomain()
            loadUrl(url)
        }
    }

    companion object {
        /** true when the host of [url] is, or is under, a domain of the servers' white list */
        fun isWhitelistDomain(url: String): Boolean {
            val host = runCatching { Uri.parse(url).host }.getOrNull()?.lowercase() ?: return false
            val domains = Configuration.whiteListDomains
            return (0 until domains.length()).any { i ->
                val domain = domains.optString(i).trim().trimStart('*', '.').lowercase()
                domain.isNotEmpty() && (host == domain || host.endsWith(".$domain"))
            }
        }
    }
}

internal fun postUrlOnMain(view: HiveWebView, url: String, postData: ByteArray) {
    view.postUrl(url, postData)
}
