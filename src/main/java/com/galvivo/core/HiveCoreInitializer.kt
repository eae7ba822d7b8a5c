package com.galvivo.core

import android.content.Context
import androidx.startup.Initializer

/**
 * First of the SDK's start-up initializers: keeps the application context for the core and
 * shares the WebView cookie store with the HTTP client.
 */
class HiveCoreInitializer : Initializer<HiveCoreInitializer> {
    override fun create(context: Context): HiveCoreInitializer {
        initContext = context.applicationContext ?: context
        CookieManager.startSync()
        return this
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()

    companion object {
        lateinit var initContext: Context

        fun isInitContextInitialized(): Boolean = this::initContext.isInitialized
    }
}
