package com.galvivo.iapv4

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.base.HiveInitializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.iapv4.market.google.PlayStore
import com.galvivo.module.HiveModuleManager

/**
 * Start-up initializer of in-app purchase: registers the IAP module and the Google Play market.
 */
class IapV4Initializer : Initializer<IapV4Initializer> {
    override fun create(context: Context): IapV4Initializer {
        HiveModuleManager.discover(IapV4Impl)
        HiveModuleManager.discover(PlayStore)
        return this
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = listOf(
        HiveCoreInitializer::class.java,
        HiveInitializer::class.java,
    )
}
