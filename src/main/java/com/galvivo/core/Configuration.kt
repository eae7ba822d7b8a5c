package com.galvivo.core

import com.galvivo.core.configuration.HiveOrientation
import com.galvivo.core.configuration.HiveTheme
import com.galvivo.core.configuration.HiveZoneType
import org.json.JSONArray
import org.json.JSONObject

/**
 * Values the core and protocol layers read: what hive_config.xml and the game set
 * (through configuration.ConfigurationImpl) and what the servers hand back.
 */
object Configuration {
    // ---- set by the game (hive_config.xml, com.galvivo.Configuration)
    var appId: String = ""
    var zone: HiveZoneType = HiveZoneType.REAL
    var serverId: String = ""
    var gameLanguage: String = ""
    var hiveTheme: HiveTheme = HiveTheme.HiveLight
    var hiveOrientation: HiveOrientation = HiveOrientation.UNDEFINED
    var channel: String = "HIVE"
    var market: String = "GO"
    var company: String = ""
    var connectTimeoutSeconds: Int = 8
    var readTimeoutSeconds: Int = 8
    var useHercules: Boolean = false
    var googleServerClientId: String = ""
    var googlePlayGamesServerClientId: String? = null
    var googleLegacySupport: Boolean = false
    var isOfflineMode: Boolean = false
    var isCcuDeactivate: Boolean = false
    var facebookPermissionList: List<String>? = null
    private var unsupportedUAShareType: List<String>? = null

    // ---- this SDK
    const val sdkVersion: String = "4.25.1.3"
    var interfaceVersion: String = sdkVersion
    const val sdkBuildTime: String = "2025-01-13T00:00:00Z"
    const val trackVersion: String = "25.1.3"
    /** one id per run of the program */
    val sessionId: Long = System.currentTimeMillis()

    // ---- handed back by the servers
    var ageGateU13: Boolean = false
    var hiveCountry: String = ""
    var companyName: String = ""
    var companyIndex: Int = 0
    var appindex: Int = 0
    var gameId: String = ""
    var gameIndex: String = ""
    var primaryClientId: String = ""
    var timezone: JSONObject = JSONObject()
    var minGooglePlayServices: Int = 0
    var analyticsId: String? = null
    var mirrorUrl: String? = null
    var mirrorUrlDirect: Boolean = false
    var whiteListDomains: JSONArray = JSONArray()
        private set
    private var metaData: JSONObject? = null

    fun setWhiteListDomains(domains: String) {
        whiteListDomains = runCatching { JSONArray(domains) }.getOrDefault(JSONArray())
    }

    fun setMetaData(data: JSONObject) {
        metaData = data
    }

    fun getMetaData(): JSONObject? = metaData

    fun getUnsupportedUAShareType(): List<String>? = unsupportedUAShareType

    /** Facebook's cloud gaming runs the app without a stable device id; this build is not made for it. */
    fun isRunningInFacebookCloud(): Boolean = false
}
