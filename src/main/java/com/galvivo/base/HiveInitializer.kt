package com.galvivo.base

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.HiveCoreInitializer

/**
 * Start-up initializer of the SDK's base: reads the game's hive_config.xml once the core has its context.
 */
class HiveInitializer : Initializer<HiveInitializer> {
    override fun create(context: Context): HiveInitializer {
        ConfigurationImpl.loadHiveConfig(context)
        return this
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = listOf(HiveCoreInitializer::class.java)
}
