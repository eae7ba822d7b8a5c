package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.renderer

import android.webkit.JavascriptInterface
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.renderer.events.handlers.EventHandler

/**
 * Bridge between the template's JavaScript and the Android SDK.
 */
internal class TemplateJavascriptBridge(
    private val eventHandler: EventHandler,
) {
    /**
     * JS Logging
     */
    @JavascriptInterface
    fun log(message: String) {
        MolocoLogger.info(TAG, message)
    }

    /**
     * Returns android sdk version to JS side
     */
    @JavascriptInterface
    fun sdkVersion(): String = "3.10.0"

    /**
     * Forwards events raised by JS to the event handler
     */
    @JavascriptInterface
    fun onEvent(event: String) {
        eventHandler.handleEvent(event)
    }

    companion object {
        const val TAG = "TemplateJavascript"
    }
}
