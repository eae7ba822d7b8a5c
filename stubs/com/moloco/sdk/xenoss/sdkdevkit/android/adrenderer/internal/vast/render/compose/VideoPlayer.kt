// Stand-in for Moloco's Compose VAST video player (xenoss adrenderer, not served). The video renderer is not
// rebuilt (and this build has no Compose compiler): the player draws nothing.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ViewVisibilityTracker
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.VastAdController

class PlayerCallbacks(val onClick: (() -> Unit)?, val onCtaClick: (() -> Unit)?, val onSkip: (() -> Unit)?)

class Controls

object ControlsFactory {
    fun create(controls: Controls): Controls = controls
}

@Suppress("UNUSED_PARAMETER")
fun VideoPlayer(
    controller: VastAdController,
    modifier: Modifier,
    backgroundColor: Color,
    overlayContent: Any?,
    replayButton: Any?,
    muteButton: Any?,
    progressBar: Any?,
    callbacks: PlayerCallbacks,
    skipButton: Any?,
    eventsTracker: Controls,
    viewVisibilityTracker: ViewVisibilityTracker,
) {
}
