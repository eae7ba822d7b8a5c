/*
 * Defines the contract for analytics provider modules, each exposing a provider adapter, and
 * resolves such a module from the module registry. Lookups by module, by provider type or by name
 * all end in the name-based lookup, which yields null when the registered module is missing or is
 * not an AnalyticsModule.
 */
package com.galvivo.analytics

import com.galvivo.analytics.provider.AnalyticsProviderAdapter
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.HiveModuleName

interface AnalyticsModule : HiveModule {
    val providerModuleInstance: AnalyticsProviderAdapter

    companion object {
        internal fun getProvider(hiveModuleName: String) : AnalyticsModule? {
            // The safe cast turns a non-analytics module, or a null lookup, into null instead of
            // an exception.
            return HiveModuleManager.getHiveModule(hiveModuleName) as? AnalyticsModule
        }

        internal fun getProvider(hiveModule: HiveModule) : AnalyticsModule? {
            // Re-resolves by name, so the result is whatever is registered under that module's
            // name, not necessarily the instance passed in.
            return getProvider(hiveModule.getHiveModuleName())
        }

        internal fun getProvider(providerType: AnalyticsProviderAdapter.AnalyticsProviderType): AnalyticsModule? {
            val hiveModuleName = getHiveModuleNameFromAnalyticsProviderType(providerType)
            // A type with no mapped module name returns null without consulting the registry.
            return hiveModuleName?.let { getProvider(it) }
        }

        /**
         * Five provider types map to a module name, and every other type falls to the else branch.
         */
        private fun getHiveModuleNameFromAnalyticsProviderType(providerType: AnalyticsProviderAdapter.AnalyticsProviderType): String? = when (providerType) {
            AnalyticsProviderAdapter.AnalyticsProviderType.ADJUST -> HiveModuleName.analytics_Provider_Adjust
            AnalyticsProviderAdapter.AnalyticsProviderType.APPSFLYER -> HiveModuleName.analytics_Provider_AppsFlyer
            AnalyticsProviderAdapter.AnalyticsProviderType.FIREBASE -> HiveModuleName.analytics_Provider_Firebase
            AnalyticsProviderAdapter.AnalyticsProviderType.SINGULAR -> HiveModuleName.analytics_Provider_Singular
            AnalyticsProviderAdapter.AnalyticsProviderType.AIRBRIDGE -> HiveModuleName.analytics_Provider_Airbridge
            else -> null
        }
    }
}
