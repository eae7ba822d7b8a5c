/*
 * Builds the blocked-country provision request and reads its reply. The constructor registers four
 * keys into jsonBody through put, and toCoreRequest points coreRequest at the blocked-country URL
 * before the base class builds the request. toResponse lets the base class handle the raw reply
 * first, then wraps it so the data object and its maintenance array are read, but only on success.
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

class GetBlockedCountry : Provision() {
    /**
     * Set only by toResponse, so reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var response: GetBlockedCountryResponse
        private set

    init {
        put(jsonBody, HiveKeys.KEY_appid)
        put(jsonBody, HiveKeys.KEY_timestamp)
        put(jsonBody, HiveKeys.KEY_timezone_offset)
        put(jsonBody, HiveKeys.KEY_hive_certification_key)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Provision.getBlockedCountry
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetBlockedCountryResponse(coreResponse)
    }

    class GetBlockedCountryResponse(coreResponse: Response) : ProvisionResponse(coreResponse) {
        var maintenanceInfoJSONArray: JSONArray? = null
        var data: JSONObject? = null

        init {
            if (isSuccess) {
                try {
                    val contJson = contentJSONObject
                    data = contJson.optJSONObject("data")
                    maintenanceInfoJSONArray = data?.optJSONArray("maintenance")
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    // A parse failure becomes result code -1, so callers see an error result
                    // instead of a thrown exception.
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
