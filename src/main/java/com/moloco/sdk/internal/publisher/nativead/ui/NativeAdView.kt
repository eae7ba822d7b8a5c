/*
 * Builds a native image ad as a RelativeLayout. A full-size ImageView loads the URI, carries the
 * watermark and forwards taps to the click callback. A LinkButton sits at the bottom-start corner,
 * and each rendered-button report is handed to the ButtonTracker.
 */
package com.moloco.sdk.internal.publisher.nativead.ui

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import com.moloco.sdk.service_locator.ServiceLocator
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.Watermark
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ExternalLinkHandler
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.ButtonTracker
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.ButtonTrackerProvider
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.LinkButton
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.tracking.button.ButtonInfo

internal class NativeAdView(
    context: Context,
    imageUri: Uri,
    watermark: Watermark,
    clickCallback: (() -> Unit)?,
    externalLinkHandler: ExternalLinkHandler = ServiceLocator.DeviceLocator.createHttpAdapter(),
    buttonTracker: ButtonTracker = ButtonTrackerProvider.create()
) : RelativeLayout(context) {
    companion object {
        /**
         * Passed to setPadding, which takes pixels, so this is 16 px and does not scale with
         * screen density.
         */
        const val BUTTON_PADDING = 16

        /**
         * A null clickCallback makes the tap do nothing.
         */
        private fun invokeClick(clickCallback: (() -> Unit)?, view: View) {
            clickCallback?.invoke()
        }
    }

    /**
     * Acts as a plain (ButtonInfo) -> Unit function, so the LinkButton reports each rendered
     * button straight to buttonTracker.track.
     */
    internal class ButtonRenderedListener(
        private val buttonTracker: ButtonTracker
    ) : Function1<ButtonInfo, Unit> {
        override fun invoke(button: ButtonInfo) {
            buttonTracker.track(button)
        }
    }

    init {
        val imageView = ImageView(context).apply {
            setImageURI(imageUri)
            layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // The whole image area is the tap target, because the view matches the parent's size.
            setOnClickListener { invokeClick(clickCallback, it) }
        }

        val linkButton = LinkButton(externalLinkHandler, context).apply {
            val buttonLayoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                // Together these rules pin the button to the parent's bottom edge and start edge.
                addRule(ALIGN_PARENT_BOTTOM)
                addRule(ALIGN_PARENT_START)
            }
            // The arguments run left, top, right, bottom. This gives 16 px on the left and bottom
            // only, keeping the button's content off the corner.
            setPadding(BUTTON_PADDING, 0, 0, BUTTON_PADDING)
            setOnButtonRenderedListener(ButtonRenderedListener(buttonTracker))
            layoutParams = buttonLayoutParams
        }

        // The watermark goes onto the image view itself, so the link button does not receive it.
        watermark.attachTo(imageView)
        // Adding the image first makes the button draw above it, so the button is not hidden by
        // the full-size image.
        addView(imageView)
        addView(linkButton)
    }
}
