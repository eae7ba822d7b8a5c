package com.galvivo.promotion

import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HiveUserEngagement

internal object PromotionImplUserEngagementClosure2 : () -> HiveUserEngagement? {
    override fun invoke(): HiveUserEngagement? =
        HiveModuleManager.getHiveModule(HiveUserEngagement::class.java.name) as? HiveUserEngagement
}
