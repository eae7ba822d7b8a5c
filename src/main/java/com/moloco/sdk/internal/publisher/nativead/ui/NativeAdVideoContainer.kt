/*
 * Shows a VAST video ad inside a FrameLayout. A Compose video player is drawn inside the
 * watermark's content, and this player is the layout's only child. Window attach, detach and focus
 * events are passed on to the shared ViewLifecycleOwner. One click callback is wired to every
 * player callback slot. clearVideoView drops the Compose view, and release also destroys the ad
 * controller.
 */
package com.moloco.sdk.internal.publisher.nativead.ui

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView

import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.internal.ViewLifecycleOwner
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.Watermark
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ViewVisibilityTracker
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.VastAdController
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.ControlsFactory
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.PlayerCallbacks
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.VideoPlayer

internal class NativeAdVideoContainer(
    context: Context,
    vastAdController: VastAdController,
    viewVisibilityTracker: ViewVisibilityTracker,
    private val viewLifecycleOwner: ViewLifecycleOwner,
    watermark: Watermark,
    clickCallback: (() -> Unit)?,
) : FrameLayout(context) {

    companion object {
        const val TAG = "VideoContainer"
    }
    
    /**
     * Kept as a property so the player lambda and release both use the same controller instance.
     */
    private val adController = vastAdController
    /**
     * Built and added as a child during construction. It is null only after clearVideoView, and
     * nothing here recreates it.
     */
    var videoView: ComposeView? = VideoComposeFactory.create(
        context,
        content = { modifier ->
            watermark.renderContent {
                // The same clickCallback fills all three PlayerCallbacks slots, so each of those
                // player events reports one click. A null callback is passed through unchanged.
                VideoPlayer(
                    controller = adController,
                    modifier = modifier,
                    backgroundColor = Color.Black,
                    overlayContent = VideoPlayerDefaults.overlay(),
                    null,
                    null,
                    null,
                    callbacks = PlayerCallbacks(clickCallback, clickCallback, clickCallback),
                    null,
                    eventsTracker = ControlsFactory.create(
                        ControlsDefaults.create(),
                    ),
                    viewVisibilityTracker = viewVisibilityTracker
                )
            }
        }
    ).also {
        // The view fills the container in both dimensions, so the container's size decides the
        // player's size.
        addView(
            it,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        MolocoLogger.info(TAG, "onAttachedToWindow")
        // Each attach registers this view with the owner, and onDetachedFromWindow unregisters it.
        viewLifecycleOwner.attach(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        MolocoLogger.info(TAG, "onDetachedFromWindow")
        viewLifecycleOwner.detach(this)
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // True maps to onFocusGained and false maps to onFocusLost, both with this view.
        if (hasWindowFocus) {
            viewLifecycleOwner.onFocusGained(this)
        } else {
            viewLifecycleOwner.onFocusLost(this)
        }
    }

    /**
     * Children are removed before the composition is disposed. A second call finds videoView null
     * and only calls removeAllViews again.
     */
    fun clearVideoView() {
        removeAllViews()
        videoView?.disposeComposition()
        videoView = null
    }

    /**
     * The controller is destroyed before the views are cleared. Afterward the container has no
     * children and videoView is null.
     */
    fun release() {
        adController.destroy()
        clearVideoView()
    }
}
