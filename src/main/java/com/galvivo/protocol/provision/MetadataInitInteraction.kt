/*
 * Builds the provision request that reports app, OS, SDK, country and timezone details, and turns
 * the decrypted reply into typed settings. The init block fills jsonBody. toCoreRequest sets the
 * endpoint and JSON content type before the base class signs and encrypts the body. toResponse
 * builds MetadataInitInteractionResponse, whose base constructor has already decrypted and
 * verified the content. That response seeds HiveTime's base time from the Date header once, then
 * copies fields from the data object when result_code was 0.
 */
package com.galvivo.protocol.provision

import com.galvivo.core.HiveKeys
import com.galvivo.core.HiveTime
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

internal class MetadataInitInteraction : Provision() {
    /**
     * Fields keep their defaults unless the reply succeeded and carried a data object. An
     * exception while parsing sets resultCode to -1, so isSuccess reports false from then on.
     */
    internal class MetadataInitInteractionResponse(coreResponse: Response): ProvisionResponse(coreResponse) {
        var dataJSONObject: JSONObject? = null

        var maintenanceInfoJSONArray: JSONArray? = null

        var hiveCountry: String = ""

        var timezone: JSONObject? = null

        var whiteListDomains: JSONArray? = null

        var minGooglePlayServices: Int = 0
        
        var googleLegacySupport: Boolean = false

        var company: String = ""

        var companyName: String = ""

        var companyIndex: Int = 0

        /**
         * Starts at -1, but optInt yields 0 when a data object is present and lacks appindex. So
         * -1 survives only when setData never ran.
         */
        var appindex: Int = -1

        var gameId: String = ""

        var isOfflineMode: Boolean = false

        var isCcuDeactivate: Boolean = false

        var isEEACountry: Boolean = false

        var oauthClientsInfo: JSONArray? = null
        /**
         * Taken from the oauth_clients_info entry whose issue_order is "0". It stays empty when no
         * entry matches.
         */
        var primaryClientId: String = ""

        var gameIndex: String = ""

        init {
            try {
                // The base time is set only while it is unset, so later replies leave it alone. A
                // missing or unparseable Date header only logs a warning and never fails the
                // response.
                if (HiveTime.isSetBaseTime() == false) {
                    this.header.get("Date")?.let {
                        // This is the HTTP Date header format. Locale.US lets day and month names
                        // parse whatever the device language is.
                        val format = SimpleDateFormat("EEE',' dd' 'MMM' 'yyyy HH':'mm':'ss zzz", Locale.US)
                        val parsedDate = format.parse(it)
                        parsedDate?.let { parsedDate ->
                            HiveTime.baseTime = Timestamp(parsedDate.time)
                        }
                    }
                }
            } catch(e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
            }

            if (this.isSuccess) {
                try {
                    this.contentJSONObject.optJSONObject("data")?.let {
                        this.setData(it)
                    }
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    this.resultCode = -1
                    this.resultMsg = "[Exception] $e"
                }
            }
        }

        @Throws(Exception::class)
        fun setData(data: JSONObject) {
            this.dataJSONObject = data

            this.maintenanceInfoJSONArray = data.optJSONArray("maintenance")
            this.hiveCountry = data.optString("hive_country")
            this.timezone = data.optJSONObject("timezone")
            this.whiteListDomains = data.optJSONArray("white_list")
            this.minGooglePlayServices = data.optInt("min_google_play_services", 0)
            // Flags arrive as strings and go through convertProvisionFlagResponse, so "Y" or
            // "true" gives true and a missing key gives false.
            this.googleLegacySupport = convertProvisionFlagResponse(data.optString("google_legacy_support"))
            this.company = data.optString("company")
            this.companyName = data.optString("company_name")
            this.companyIndex = data.optInt("company_index")
            this.appindex = data.optInt("appindex")
            this.gameId = data.optString("game_id")
            this.isOfflineMode = convertProvisionFlagResponse(data.optString("is_offline_mode"))
            this.isCcuDeactivate = convertProvisionFlagResponse(data.optString("is_ccu_deactivate"))
            this.isEEACountry = convertProvisionFlagResponse(data.optString("is_eea_country"))

            this.oauthClientsInfo = data.optJSONArray("oauth_clients_info")
            this.oauthClientsInfo?.let {
                (0..it.length()).forEach { i ->
                    val arrayElement = it.optJSONObject(i)
                    arrayElement?.let {
                        if (it.optString("issue_order") == "0") {
                            this.primaryClientId = it.optString("client_id")
                            this.gameIndex = it.optString("game_index")
                        }
                    }
                }
            }
        }
    }


    /**
     * Set by toResponse. Reading it before a response arrives throws
     * UninitializedPropertyAccessException.
     */
    lateinit var response: MetadataInitInteractionResponse
        private set


    init {
        put(jsonBody, HiveKeys.KEY_appid)
        put(jsonBody, HiveKeys.KEY_app_version)
        put(jsonBody, HiveKeys.KEY_app_version_display)
        put(jsonBody, HiveKeys.KEY_os)
        put(jsonBody, HiveKeys.KEY_sdk_version)
        put(jsonBody, HiveKeys.KEY_country)
        put(jsonBody, HiveKeys.KEY_device_country)
        put(jsonBody, HiveKeys.KEY_os_version)
        put(jsonBody, HiveKeys.KEY_timestamp)
        put(jsonBody, HiveKeys.KEY_timezone_offset)
        put(jsonBody, HiveKeys.KEY_hive_certification_key)
    }

    override fun toCoreRequest(): Request {
        // URL and content type must be set before super.toCoreRequest, which signs and encrypts
        // the body.
        coreRequest.url = UrlManager.Provision.metadataInitInteraction
        coreRequest.contentType = Request.ContentType.JSON

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        // Built after the base hook. Its constructor chain decrypts, checks the signature, then
        // parses data.
        this.response = MetadataInitInteractionResponse(coreResponse)
    }
}
