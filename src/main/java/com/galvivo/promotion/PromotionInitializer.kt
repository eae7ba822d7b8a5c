package com.galvivo.promotion

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.base.HiveInitializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.module.HiveModuleManager
import com.galvivo.promotion.google.inappreview.InAppReview

/** Start-up initializer of the promotion module and of its Google in-app review module */
class PromotionInitializer : Initializer<PromotionInitializer> {
    override fun create(context: Context): PromotionInitializer {
        HiveModuleManager.discover(PromotionImpl)
        HiveModuleManager.discover(InAppReview())
        return this
    }

    override fun dependencies(): List<Class<out Initializer<*>>> =
        listOf(HiveCoreInitializer::class.java, HiveInitializer::class.java)
}
