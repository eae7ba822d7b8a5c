package com.galvivo

import android.content.Context
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.authv4.AuthV4Network
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.configuration.HiveOrientation
import com.galvivo.core.configuration.HiveZoneType
import com.galvivo.logger.LoggerImpl
import com.galvivo.permission.PermissionImpl
import com.galvivo.ui.Util
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import com.galvivo.core.Configuration as CoreConfiguration
import com.galvivo.core.Logger as CoreLogger
import com.galvivo.core.configuration.HiveLanguage as CoreHiveLanguage
import com.galvivo.core.configuration.HiveTheme as CoreHiveTheme

/**
 * The SDK's settings as the game reads and sets them: what hive_config.xml gave, changed at run time.
 */
object Configuration {
    @JvmStatic
    val TAG: String = Configuration::class.java.simpleName

    enum class ZoneType { SANDBOX, REAL, TEST, DEV }

    enum class HiveTheme {
        hiveLight, hiveDark;

        companion object {
            fun getEnum(value: String): HiveTheme = values().firstOrNull { it.name.equals(value, ignoreCase = true) } ?: hiveLight
        }
    }

    enum class HiveLanguage(val value: String) {
        LanguageAR("ar"), LanguageDE("de"), LanguageEN("en"), LanguageES("es"), LanguageFR("fr"), LanguageIN("in"),
        LanguageIT("it"), LanguageJA("ja"), LanguageKO("ko"), LanguagePT("pt"), LanguageRU("ru"), LanguageTH("th"),
        LanguageTR("tr"), LanguageVI("vi"), LanguageZHS("zh-hans"), LanguageZHT("zh-hant")
    }

    /** the Android permission groups the permission view may show */
    enum class HIVEPermissionType { NOTIFICATION, PHONE, STORAGE, CONTACTS, MICROPHONE, LOCATION, CAMERA, SMS, CALENDAR, SENSORS }

    /** settings the game gives by name (setConfigurations) */
    enum class HiveConfigType { googleServerClientId, googlePlayGamesServerClientId }

    fun interface GetMetaDataListener {
        fun onGetMetaData(result: ResultAPI, data: String)
    }

    var appId: String
        get() = ConfigurationImpl.appId
        set(value) { ConfigurationImpl.appId = value }

    var zone: ZoneType
        get() = ZoneType.valueOf(CoreConfiguration.zone.name)
        set(value) { CoreConfiguration.zone = HiveZoneType.valueOf(value.name) }

    var serverId: String
        get() = ConfigurationImpl.serverId
        set(value) { ConfigurationImpl.serverId = value }

    /** the server id, changed after the SDK is set up */
    fun updateServerId(serverId: String) {
        LoggerImpl.i(TAG, "updateServerId: $serverId")
        this.serverId = serverId
    }

    var gameLanguage: String
        get() = ConfigurationImpl.hiveLanguage
        set(value) { ConfigurationImpl.hiveLanguage = value }

    /** the game language, changed after the SDK is set up */
    fun updateGameLanguage(language: String) {
        LoggerImpl.i(TAG, "updateGameLanguage: $language")
        gameLanguage = language
    }

    var useLog: Boolean
        get() = CoreLogger.logEnable
        set(value) { CoreLogger.logEnable = value }

    var ageGateU13: Boolean
        get() = CoreConfiguration.ageGateU13
        set(value) { CoreConfiguration.ageGateU13 = value }

    /** no agreement here hands on the under-16 or legal-guardian consent */
    val ageGateU16Agree: Boolean = false
    val legalGuardianConsentAgree: Boolean = false

    private val permissions = LinkedHashMap<HIVEPermissionType, Boolean>()

    fun getPermissions(): Map<HIVEPermissionType, Any> = permissions

    fun setPermissions(values: Map<HIVEPermissionType, Boolean>) {
        permissions.clear()
        permissions.putAll(values)
    }

    var company: String
        get() = CoreConfiguration.company
        set(value) { CoreConfiguration.company = value }

    /** seconds */
    var httpConnectTimeout: Int
        get() = CoreConfiguration.connectTimeoutSeconds
        set(value) { CoreConfiguration.connectTimeoutSeconds = value }

    /** seconds */
    var httpReadTimeout: Int
        get() = CoreConfiguration.readTimeoutSeconds
        set(value) { CoreConfiguration.readTimeoutSeconds = value }

    var maxGameLogSize: Int = 50

    val hiveCountry: String get() = CoreConfiguration.hiveCountry

    var channel: String
        get() = CoreConfiguration.channel
        set(value) { CoreConfiguration.channel = value }

    var market: String
        get() = CoreConfiguration.market
        set(value) { CoreConfiguration.market = value }

    val hiveTimeZone: JSONObject get() = CoreConfiguration.timezone

    val qqAppId: String get() = ConfigurationImpl.getProviderFromHiveConfig("qq").optString("@id")

    var systemUI: Int
        get() = Util.systemUI
        set(value) { Util.systemUI = value }

    var analyticsSendLimit: Int
        get() = AnalyticsImpl.analyticsSendLimit
        set(value) { AnalyticsImpl.analyticsSendLimit = value }

    var analyticsQueueLimit: Int
        get() = AnalyticsImpl.analyticsQueueLimit
        set(value) { AnalyticsImpl.analyticsQueueLimit = value }

    var analyticsSendCycleSeconds: Float
        get() = AnalyticsImpl.analyticsSendCycleSeconds
        set(value) { AnalyticsImpl.analyticsSendCycleSeconds = value }

    /** whether the SDK shows its permission view at setup */
    var hivePermissionViewOn: Boolean = true
        private set

    fun setHivePermissionViewOn(isOn: Boolean) {
        hivePermissionViewOn = isOn
    }

    fun getPermissionViewData(language: HiveLanguage): Permission.PermissionViewData? =
        PermissionImpl.getPermissionViewData(CoreHiveLanguage.valueOf(language.name))

    var hiveCertificationKey: String
        get() = ConfigurationImpl.hiveCertificationKey
        set(value) { ConfigurationImpl.hiveCertificationKey = value }

    var hiveTheme: HiveTheme
        get() = if (CoreConfiguration.hiveTheme == CoreHiveTheme.HiveDark) HiveTheme.hiveDark else HiveTheme.hiveLight
        set(value) { CoreConfiguration.hiveTheme = if (value == HiveTheme.hiveDark) CoreHiveTheme.HiveDark else CoreHiveTheme.HiveLight }

    var crossPromotionBannerShowing: Boolean = false

    fun setConfigurations(type: HiveConfigType, value: String) {
        when (type) {
            HiveConfigType.googleServerClientId -> CoreConfiguration.googleServerClientId = value
            HiveConfigType.googlePlayGamesServerClientId -> CoreConfiguration.googlePlayGamesServerClientId = value
        }
    }

    /** the orientation of the SDK's screens: landscape, portrait, all or undefined (the game's) */
    fun setHiveOrientation(orientation: String) {
        CoreConfiguration.hiveOrientation = HiveOrientation.getEnum(orientation)
    }

    /**
     * [key] of the servers' metadata: the one kept since setup, or fetched anew when there is none or [forceReload].
     */
    fun getMetaData(key: String, forceReload: Boolean, listener: GetMetaDataListener) {
        val kept = CoreConfiguration.getMetaData()
        if (!forceReload && kept != null) {
            listener.onGetMetaData(ResultAPI(), kept.optString(key))
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            val (result, _, _) = AuthV4Network.Provision.getMetadataInitInteraction(forceReload)
            listener.onGetMetaData(result, CoreConfiguration.getMetaData()?.optString(key) ?: "")
        }
    }

    var hiveCommunityUrl: String = ""

    var useHercules: Boolean
        get() = CoreConfiguration.useHercules
        set(value) { CoreConfiguration.useHercules = value }

    /** seconds */
    var chatConnectionTimeout: Int = 8

    val hiveSDKVersion: String get() = CoreConfiguration.sdkVersion

    /** the version of the engine plugin the game calls the SDK through */
    val referenceSDKVersion: String get() = CoreConfiguration.interfaceVersion

    @JvmStatic
    fun getContext(): Context = HiveCoreInitializer.initContext

    fun getConfiguration(): Map<String, Any?> = mapOf(
        "appId" to appId,
        "serverId" to serverId,
        "zone" to zone.name,
        "useLog" to useLog,
        "useAgeGateU13" to ageGateU13,
        "gameLanguage" to gameLanguage,
        "permissions" to JSONObject(permissions.mapKeys { it.key.name }),
        "company" to company,
        "channel" to channel,
        "market" to market,
        "httpConnectTimeout" to httpConnectTimeout,
        "httpReadTimeout" to httpReadTimeout,
        "maxGameLogSize" to maxGameLogSize,
        "trackers" to JSONObject(),
        "systemUI" to systemUI
    )
}
