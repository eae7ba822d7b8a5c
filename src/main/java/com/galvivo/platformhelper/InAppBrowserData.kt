/*
 * Options for InAppBrowser.show: target URL, a redirect fallback flag, and nullable Custom Tabs
 * settings.
 */
package com.galvivo.platformhelper

data class InAppBrowserData(
    var url: String,
    var autoRedirectToExternalBrowser: Boolean = false,
    var navigationColor: String? = null,
    var urlBarHiding: Boolean? = null,
    var shareState: Boolean? = null
)
