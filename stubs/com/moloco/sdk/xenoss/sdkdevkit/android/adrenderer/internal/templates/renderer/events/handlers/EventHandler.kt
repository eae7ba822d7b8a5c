// Stand-in for Moloco's template event handler (xenoss adrenderer, not served).
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.renderer.events.handlers

interface EventHandler {
    fun handleEvent(event: String)
}
