// Stand-in for Moloco's VAST ad controller (xenoss adrenderer, not served).
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad

interface VastAdController {
    fun destroy()
}
