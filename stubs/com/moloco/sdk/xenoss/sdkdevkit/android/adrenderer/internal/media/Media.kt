// Stand-in for Moloco's ad-renderer media player and store (xenoss adrenderer, not served).
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media

interface MediaPlayer
interface MediaStore
