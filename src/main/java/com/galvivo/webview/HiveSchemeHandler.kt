package com.galvivo.webview

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import com.galvivo.core.Scheme
import com.galvivo.core.startActivityCatching
import com.galvivo.core.webview.SchemeHandler

/**
 * The SDK's scheme handler: web pages stay in the web view, other schemes (market:, mailto:, intent: ...)
 * go to the app that handles them. Views override [schemeEvent] for their own schemes.
 */
abstract class HiveSchemeHandler : SchemeHandler {

    override fun handle(view: WebView, uri: Uri): Boolean = schemeEvent(view, Scheme(uri))

    open fun schemeEvent(view: WebView, scheme: Scheme): Boolean {
        val name = scheme.scheme?.lowercase() ?: return false
        if (name == "http" || name == "https" || name == "about" || name == "data" || name == "javascript") return false
        val intent = if (name == "intent") {
            runCatching { Intent.parseUri(scheme.url, Intent.URI_INTENT_SCHEME) }.getOrNull()
                ?.apply { addCategory(Intent.CATEGORY_BROWSABLE); component = null; selector = null } ?: return true
        } else {
            Intent(Intent.ACTION_VIEW, Uri.parse(scheme.url))
        }
        view.context.startActivityCatching(intent)
        return true
    }
}
