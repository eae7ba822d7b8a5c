/*
 * Sends the integration provision request and unpacks the did, maintenance list and mirror domain
 * from the reply. Twenty keys are put into jsonBody at construction, covering app, device, OS and
 * consent values. toCoreRequest sets the integration URL before the base build, and toResponse
 * runs the base handling before constructing IntegrationResponse. That response reads data only on
 * success and hands field extraction to setData, whose exceptions are caught in init.
 */
package com.galvivo.protocol.provision

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONArray
import org.json.JSONObject

class Integration : Provision() {
    lateinit var response: IntegrationResponse
        private set

    init {
        put(jsonBody, HiveKeys.KEY_appid)
        put(jsonBody, HiveKeys.KEY_app_version)
        put(jsonBody, HiveKeys.KEY_app_version_display)
        put(jsonBody, HiveKeys.KEY_device_country)
        put(jsonBody, HiveKeys.KEY_did)
        put(jsonBody, HiveKeys.KEY_hive_country)
        put(jsonBody, HiveKeys.KEY_language)
        put(jsonBody, HiveKeys.KEY_game_language)
        put(jsonBody, HiveKeys.KEY_sdk_version)
        put(jsonBody, HiveKeys.KEY_os)
        put(jsonBody, HiveKeys.KEY_os_version)
        put(jsonBody, HiveKeys.KEY_os_api_level)
        put(jsonBody, HiveKeys.KEY_device_model)
        put(jsonBody, HiveKeys.KEY_advertising_id)
        put(jsonBody, HiveKeys.KEY_android_id)
        put(jsonBody, HiveKeys.KEY_mdn)
        put(jsonBody, HiveKeys.KEY_timezone_offset)
        put(jsonBody, HiveKeys.KEY_agreement)
        put(jsonBody, HiveKeys.KEY_download)
        put(jsonBody, HiveKeys.KEY_hive_certification_key)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Provision.integration
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = IntegrationResponse(coreResponse)
    }

    class IntegrationResponse(coreResponse: Response) : ProvisionResponse(coreResponse) {
        var dataJSONObject: JSONObject? = null
        var maintenanceInfoJSONArray: JSONArray? = null
        var mirrorDomainJSONObject: JSONObject? = null

        /**
         * An empty string, not null, means no device id was returned.
         */
        var did: String = ""

        init {
            if (isSuccess) {
                try {
                    val contJson = contentJSONObject

                    contJson.optJSONObject("data")?.let {
                        // A reply without a data object leaves every field at its default: three
                        // nulls and an empty did.
                        setData(it)
                    }
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    // Anything setData throws ends up here and becomes result code -1, with the
                    // exception text as the message.
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }

        @Throws(Exception::class)
        fun setData(data: JSONObject) {
            // optString gives an empty string for a missing key, so {"did":"12345"} sets did to
            // 12345, while a missing did and the string "null" both leave it empty.
            dataJSONObject = data
            // A literal "null" string from the server counts as no did
            did = (if (data.optString("did") == "null") null else data.optString("did")) ?: ""
            maintenanceInfoJSONArray =  data.optJSONArray("maintenance")
            mirrorDomainJSONObject = data.optJSONObject("mirror")
        }
    }
}
