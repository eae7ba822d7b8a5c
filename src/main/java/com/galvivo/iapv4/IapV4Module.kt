package com.galvivo.iapv4

import com.galvivo.IAPV4
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.HiveModuleName

/**
 * A market library (Google Play, ONE store, ...): the BaseMarketAPI IapV4Impl hands the market's calls to.
 */
interface IapV4Module : HiveModule {
    val marketModuleInstance: BaseMarketAPI

    companion object {
        internal fun getMarket(hiveModuleName: String): IapV4Module? {
            return HiveModuleManager.getHiveModule(hiveModuleName) as? IapV4Module
        }

        internal fun getMarket(type: IAPV4.IAPV4Type): IapV4Module? {
            val hiveModuleName = getHiveModuleNameFromIapV4Type(type)
            return hiveModuleName?.let { getMarket(it) }
        }

        private fun getHiveModuleNameFromIapV4Type(type: IAPV4.IAPV4Type): String? = when (type) {
            IAPV4.IAPV4Type.GOOGLE_PLAYSTORE -> HiveModuleName.IapV4_Market_Google
            IAPV4.IAPV4Type.HIVE_LEBI -> HiveModuleName.IapV4_Market_Lebi
            IAPV4.IAPV4Type.ONESTORE -> HiveModuleName.IapV4_Market_OneStore
            IAPV4.IAPV4Type.AMAZON_APPSTORE -> HiveModuleName.IapV4_Market_Amazon
            IAPV4.IAPV4Type.SAMSUNG_GALAXYSTORE -> HiveModuleName.IapV4_Market_Samsung
            IAPV4.IAPV4Type.HUAWEI_APPGALLERY -> HiveModuleName.IapV4_Market_Huawei
            IAPV4.IAPV4Type.OPPO_APPMARKET -> HiveModuleName.IapV4_Market_Oppo
            IAPV4.IAPV4Type.VIVO_APPSTORE -> HiveModuleName.IapV4_Market_Vivo
            IAPV4.IAPV4Type.XIAOMI_APPSTORE -> HiveModuleName.IapV4_Market_Xiaomi
            IAPV4.IAPV4Type.FACEBOOK_CLOUD_GAME -> HiveModuleName.IapV4_Market_Facebook_CloudGame
            IAPV4.IAPV4Type.HIVESTORE -> HiveModuleName.IapV4_Market_HiveStore
            else -> null
        }
    }
}
