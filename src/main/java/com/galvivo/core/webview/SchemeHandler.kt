package com.galvivo.core.webview

import android.net.Uri
import android.webkit.WebView

/**
 * Decides what a web view does with a URL it is about to load.
 */
interface SchemeHandler {
    /** @return true when the URL was handled here and the web view must not load it */
    fun handle(view: WebView, uri: Uri): Boolean
}
