// Stand-in for Moloco's ad-renderer internals (xenoss adrenderer, not served): renderer, cache writer,
// HTTP adapter (which opens the ad's external links), visibility tracker. The renderer is not rebuilt.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal

import android.content.Context
import com.moloco.sdk.internal.error.ErrorReporter
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.MediaPlayer

interface AdRenderer
interface CacheWriter
interface ExternalLinkHandler
interface HttpAdapter : ExternalLinkHandler
interface ViewVisibilityTracker

class CacheWriterImpl : CacheWriter

class HttpAdapterImpl(val context: Context) : HttpAdapter

fun createAdRenderer(mediaPlayer: MediaPlayer, errorReporter: ErrorReporter): AdRenderer = object : AdRenderer {}
