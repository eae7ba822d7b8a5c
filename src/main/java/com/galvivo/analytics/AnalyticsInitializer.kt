package com.galvivo.analytics

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.analytics.consentmode.ConsentModeImpl
import com.galvivo.base.HiveInitializer
import com.galvivo.module.HiveModuleManager

/** start-up initializer: registers the Analytics module and its consent screen */
class AnalyticsInitializer : Initializer<AnalyticsInitializer> {
    override fun create(context: Context): AnalyticsInitializer {
        HiveModuleManager.discover(AnalyticsImpl)
        HiveModuleManager.discover(ConsentModeImpl)
        return this
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = listOf(HiveInitializer::class.java)
}
