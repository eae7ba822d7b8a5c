package com.galvivo.authv4.provider

import com.galvivo.AuthV4.ProviderType
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderHiveMembership
import com.galvivo.module.interfaces.authv4.provider.ProviderSteam
import com.galvivo.module.interfaces.authv4.provider.ProviderTelegram
import com.galvivo.module.interfaces.authv4.provider.ProviderWeverse
import com.galvivo.module.interfaces.authv4.provider.ProviderX

/**
 * The providers of IdPs whose libraries this game does not ship (each a module, looked up by its
 * interface): without the module a call answers CommonLibraryMissing, as the other providers do.
 */
abstract class AuthV4ProviderModule(providerType: ProviderType, private val moduleClass: Class<out HiveModule>?) :
    AuthV4ProviderAdapter(providerType) {

    private val module: HiveModule?
        get() = moduleClass?.let { HiveModuleManager.getHiveModule(it.name) }

    override val isProvisionalKey: Boolean
        get() = module != null

    private fun unavailable(): ResultAPI {
        val message = "[Provider $idpType] ${moduleClass?.simpleName ?: "this IdP"} does not exist."
        LoggerImpl.w(message)
        return if (moduleClass == null || module != null) ResultAPI(-2, ResultAPI.Code.AuthV4NotSupportedProviderType, message)
        else ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, message)
    }

    override fun login(providerLoginListener: ProviderLoginListener) = toMainThread(unavailable(), providerLoginListener)

    override fun logout(providerLogoutListener: ProviderLogoutListener) = toMainThread(unavailable(), providerLogoutListener)

    override fun logout(providerLogoutListener: ProviderLogoutListener, logoutProvider: Boolean) = logout(providerLogoutListener)

    override fun getFriends(friendsListener: ProviderFriendsListener) {
        val result = unavailable()
        mainThreadHandler.post { friendsListener.onProviderFriendsListener(result, null) }
    }
}

/** Game Center is Apple's: there is none on Android */
object AuthV4ProviderAppleGameCenter : AuthV4ProviderModule(ProviderType.APPLE, null)

object AuthV4ProviderHive : AuthV4ProviderModule(ProviderType.HIVE, ProviderHiveMembership::class.java)

object AuthV4ProviderWeverse : AuthV4ProviderModule(ProviderType.WEVERSE, ProviderWeverse::class.java)

object AuthV4ProviderSteam : AuthV4ProviderModule(ProviderType.STEAM, ProviderSteam::class.java)

object AuthV4ProviderX : AuthV4ProviderModule(ProviderType.X, ProviderX::class.java)

object AuthV4ProviderTelegram : AuthV4ProviderModule(ProviderType.TELEGRAM, ProviderTelegram::class.java)
