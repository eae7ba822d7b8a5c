// Stand-in for Moloco SDK internals (not served): the SDK object, config provider, logger and the view lifecycle owner.
package com.moloco.sdk.internal

import android.util.Log
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewTreeLifecycleOwner
import com.moloco.sdk.Init
import com.moloco.sdk.internal.services.TransportClient
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.EventTrackerService

interface ConfigProvider

interface Sdk

class SdkImpl(
    val initResponse: Init.SDKInitResponse,
    val eventTrackerService: EventTrackerService,
    val transportClient: TransportClient,
) : Sdk

object MolocoLogger {
    fun info(tag: String, message: String) {
        Log.i("Moloco", "[$tag] $message")
    }
}

/** The lifecycle of an ad view: resumed while attached and focused, stopped when it loses focus, created when detached. */
class ViewLifecycleOwner : LifecycleOwner {
    private val registry = LifecycleRegistry(this)

    override fun getLifecycle(): Lifecycle = registry

    fun attach(view: View) {
        ViewTreeLifecycleOwner.set(view, this)
        registry.currentState = Lifecycle.State.RESUMED
    }

    fun detach(view: View) {
        registry.currentState = Lifecycle.State.CREATED
    }

    fun onFocusGained(view: View) {
        registry.currentState = Lifecycle.State.RESUMED
    }

    fun onFocusLost(view: View) {
        registry.currentState = Lifecycle.State.STARTED
    }
}
