// Stand-in for Moloco's ad-renderer UI pieces (xenoss adrenderer, not served): the ad's link button, which
// reports where it was rendered, and the tracker of rendered buttons (logged here; the ad service is not rebuilt).
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui

import android.content.Context
import android.graphics.Rect
import android.widget.TextView
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ExternalLinkHandler
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.tracking.button.ButtonInfo

interface ButtonTracker {
    fun track(button: ButtonInfo)
}

object ButtonTrackerProvider {
    fun create(): ButtonTracker = object : ButtonTracker {
        override fun track(button: ButtonInfo) = MolocoLogger.info("ButtonTracker", "button at ${button.rect}")
    }
}

class LinkButton(val externalLinkHandler: ExternalLinkHandler, context: Context) : TextView(context) {
    private var listener: ((ButtonInfo) -> Unit)? = null

    init {
        text = "i"
    }

    fun setOnButtonRenderedListener(listener: (ButtonInfo) -> Unit) {
        this.listener = listener
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val rect = Rect()
        if (changed && getGlobalVisibleRect(rect)) listener?.invoke(ButtonInfo(rect))
    }
}
