package com.galvivo

import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HiveSocialV4

/** the social providers' community pages and photo sharing */
object SocialV4 {
    @JvmStatic val TAG: String = SocialV4::class.java.simpleName

    enum class ProviderType { HIVE, FACEBOOK, GOOGLE_PLAY_GAMES }

    enum class ViewType { FullScreen, Frame }

    fun interface SocialV4ResultListener {
        fun onResult(result: ResultAPI)
    }

    private val socialV4: HiveSocialV4?
        get() = HiveModuleManager.getHiveModule(HiveSocialV4::class.java.name) as? HiveSocialV4

    private fun libraryMissing() = ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "HiveSocialV4")

    @JvmStatic
    fun showCommunity(providerType: ProviderType, viewType: ViewType, listener: SocialV4ResultListener) {
        LoggerImpl.apiCalledLog(TAG, "providerType = $providerType, viewType = $viewType")
        socialV4?.showCommunity(providerType, viewType, listener) ?: listener.onResult(libraryMissing())
    }

    @JvmStatic
    fun sharePhoto(providerType: ProviderType, listener: SocialV4ResultListener) {
        LoggerImpl.apiCalledLog(TAG, "providerType = $providerType")
        socialV4?.sharePhoto(providerType, listener) ?: listener.onResult(libraryMissing())
    }
}
