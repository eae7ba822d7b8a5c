/*
 * Finds the registered module that handles sign-in for a provider, starting from a module name,
 * from another module, or from a provider type. Every lookup ends in the name-based one, which
 * asks HiveModuleManager for the module registered under that name. Provider types are first
 * turned into a module name. Unmapped types and unsuitable modules give null rather than an error.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.HiveModuleName

interface AuthV4Module : HiveModule {
    val providerModuleInstance: AuthV4ProviderAdapter

    companion object {
        internal fun getProvider(hiveModuleName: String): AuthV4Module? {
            // The safe cast gives null both when nothing is registered under the name and when the
            // registered module does not implement AuthV4Module.
            return HiveModuleManager.getHiveModule(hiveModuleName) as? AuthV4Module
        }

        internal fun getProvider(hiveModule: HiveModule): AuthV4Module? {
            // This looks the module up again by its own name, so it returns whatever is registered
            // under that name, which need not be the instance passed in.
            return this.getProvider(hiveModule.getHiveModuleName())
        }

        internal fun getProvider(providerType: AuthV4.ProviderType): AuthV4Module? {
            // The let skips the registry lookup whenever the type has no mapped module name.
            return getHiveModuleNameFromAuthV4ProviderType(providerType)?.let { getProvider(it) }
        }

        private fun getHiveModuleNameFromAuthV4ProviderType(providerType: AuthV4.ProviderType): String? {
            // Thirteen provider types map to a module name. Any other enum value falls to else and
            // gives null.
            when (providerType) {

                AuthV4.ProviderType.HIVE -> {
                    return HiveModuleName.authV4_Provider_Hive_Membership
                }
                AuthV4.ProviderType.FACEBOOK -> {
                    return HiveModuleName.authV4_Provider_Facebook
                }
                AuthV4.ProviderType.GOOGLE -> {
                    return HiveModuleName.authV4_Provider_Google_SignIn
                }
                AuthV4.ProviderType.QQ -> {
                    return HiveModuleName.authV4_Provider_Qq
                }
                AuthV4.ProviderType.VK -> {
                    return HiveModuleName.authV4_Provider_Vk
                }
                AuthV4.ProviderType.WECHAT -> {
                    return HiveModuleName.authV4_Provider_WeChat
                }
                AuthV4.ProviderType.SIGNIN_APPLE -> {
                    return HiveModuleName.authV4_Provider_Apple_SignIn
                }
                AuthV4.ProviderType.LINE -> {
                    return HiveModuleName.authV4_Provider_Line
                }
                AuthV4.ProviderType.WEVERSE -> {
                    return HiveModuleName.authV4_Provider_Weverse
                }
                AuthV4.ProviderType.GOOGLE_PLAY_GAMES -> {
                    return HiveModuleName.authV4_Provider_Google_PlayGames
                }
                AuthV4.ProviderType.HUAWEI -> {
                    return HiveModuleName.authV4_Provider_Huawei
                }
                AuthV4.ProviderType.STEAM -> {
                    return HiveModuleName.authV4_Provider_Steam
                }
                AuthV4.ProviderType.X -> {
                    return HiveModuleName.authV4_Provider_X
                }
                else -> return null
            }
        }
    }
}
