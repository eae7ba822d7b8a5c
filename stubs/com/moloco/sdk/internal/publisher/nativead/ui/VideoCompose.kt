// Stand-in for the Moloco native-ad video UI helpers (not served). Without a Compose compiler in this build the
// video content is not composed: the factory hands back an empty ComposeView.
package com.moloco.sdk.internal.publisher.nativead.ui

import android.content.Context
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.Controls

internal object VideoComposeFactory {
    @Suppress("UNUSED_PARAMETER")
    fun create(context: Context, content: (Modifier) -> Unit): ComposeView = ComposeView(context)
}

internal object VideoPlayerDefaults {
    fun overlay(): Any? = null
}

internal object ControlsDefaults {
    fun create(): Controls = Controls()
}
