package com.galvivo.configuration

import android.content.Context
import com.galvivo.base.Android
import com.galvivo.core.Logger
import com.galvivo.core.configuration.HiveTheme
import com.galvivo.core.configuration.HiveZoneType
import com.galvivo.ui.Resource
import org.json.JSONObject
import com.galvivo.core.Configuration as CoreConfiguration

/**
 * The SDK's settings: what the game's res/raw/hive_config.xml says, then what the game sets at run time.
 * The values the core layer also reads are kept in core.Configuration.
 */
object ConfigurationImpl {
    private const val HIVE_CONFIG = "hive_config"

    /** the <hive> element of hive_config.xml as JSON (attributes under "@name") */
    var hiveConfig: JSONObject = JSONObject()
        private set

    var appId: String
        get() = CoreConfiguration.appId
        set(value) { CoreConfiguration.appId = value }

    var hiveLanguage: String
        get() = CoreConfiguration.gameLanguage
        set(value) { CoreConfiguration.gameLanguage = value }

    var hiveCountry: String
        get() = CoreConfiguration.hiveCountry
        set(value) { CoreConfiguration.hiveCountry = value }

    var serverId: String
        get() = CoreConfiguration.serverId
        set(value) { CoreConfiguration.serverId = value }

    var hiveCertificationKey: String = ""

    /** the maintenance and agreement views end the game on their exit button */
    var exitEventEnabled: Boolean = true

    private var agreementDetermineBaseAccount: Boolean = false

    /** reads res/raw/hive_config.xml of [context]'s package; a missing file leaves the defaults */
    fun loadHiveConfig(context: Context) {
        val config = Resource.openRawResource(context, HIVE_CONFIG)?.use { Resource.readXmlToJSON(it) }?.optJSONObject("hive")
        if (config == null) {
            Logger.w("[ConfigurationImpl] res/raw/$HIVE_CONFIG.xml not found or not readable.")
            return
        }
        hiveConfig = config
        config.optString("appId").takeIf { it.isNotBlank() }?.let { appId = it }
        config.optString("zone").takeIf { it.isNotBlank() }?.let { zone ->
            HiveZoneType.getEnum(zone)?.let { CoreConfiguration.zone = it } ?: Logger.w("[ConfigurationImpl] unknown zone: $zone")
        }
        config.optString("serverId").takeIf { it.isNotBlank() }?.let { serverId = it }
        config.optString("gameLanguage").takeIf { it.isNotBlank() }?.let { hiveLanguage = it }
        config.optString("channel").takeIf { it.isNotBlank() }?.let { CoreConfiguration.channel = it }
        config.optString("market").takeIf { it.isNotBlank() }?.let { CoreConfiguration.market = it }
        config.optString("company").takeIf { it.isNotBlank() }?.let { CoreConfiguration.company = it }
        config.optString("hiveCertificationKey").takeIf { it.isNotBlank() }?.let { hiveCertificationKey = it }
        config.optString("hiveTheme").takeIf { it.isNotBlank() }?.let { theme -> HiveTheme.getEnum(theme)?.let { CoreConfiguration.hiveTheme = it } }
        config.optInt("httpConnectTimeout", 0).takeIf { it > 0 }?.let { CoreConfiguration.connectTimeoutSeconds = it }
        config.optInt("httpReadTimeout", 0).takeIf { it > 0 }?.let { CoreConfiguration.readTimeoutSeconds = it }
        if (config.has("useLog")) Logger.logEnable = config.optBoolean("useLog")
        if (config.has("ageGateU13")) CoreConfiguration.ageGateU13 = config.optBoolean("ageGateU13")
        if (config.has("useHercules")) CoreConfiguration.useHercules = config.optBoolean("useHercules")
        if (config.has("agreementDetermineBaseAccount")) agreementDetermineBaseAccount = config.optBoolean("agreementDetermineBaseAccount")
    }

    /** the <providers> entries of hive_config.xml by name (google, facebook, ...) */
    fun getProviders(): JSONObject = hiveConfig.optJSONObject("providers") ?: JSONObject()

    /** the hive_config.xml entry of [provider] (name compared without case), empty when there is none */
    fun getProviderFromHiveConfig(provider: String?): JSONObject {
        val providers = getProviders()
        val key = providers.keys().asSequence().firstOrNull { it.equals(provider, ignoreCase = true) } ?: return JSONObject()
        return providers.optJSONObject(key) ?: JSONObject()
    }

    /** false when the player withheld [hwIdsKey] (see Android.getHwIds), else the server's under-13 age gate */
    fun getAgeGateU13(hwIdsKey: String): Boolean = Android.getAgeGateU13(hwIdsKey)

    fun getHttpConnectTimeout(): Int = CoreConfiguration.connectTimeoutSeconds

    fun isAgreementDetermineBaseAccount(): Boolean = agreementDetermineBaseAccount
}
