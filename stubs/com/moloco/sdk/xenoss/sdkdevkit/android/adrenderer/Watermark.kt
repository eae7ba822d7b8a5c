// Stand-in for Moloco's ad-renderer Watermark (xenoss adrenderer, not served): marks an ad's creative.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer

import android.view.View

interface Watermark {
    fun attachTo(view: View)

    fun renderContent(content: () -> Unit)
}
