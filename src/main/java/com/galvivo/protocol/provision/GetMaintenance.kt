/*
 * Requests maintenance information for the app and exposes the reply's data object and maintenance
 * array. The constructor puts eleven keys into jsonBody, including version display, country and
 * server id. toCoreRequest sets the maintenance URL on coreRequest before delegating, and
 * toResponse lets the base class process the reply first, then builds GetMaintenanceResponse from
 * the same Response.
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

class GetMaintenance : Provision() {
    /**
     * Assigned only in toResponse, so that call must come before response is read.
     */
    lateinit var response: GetMaintenanceResponse
        private set

    init {
        put(jsonBody, HiveKeys.KEY_appid)
        put(jsonBody, HiveKeys.KEY_app_version)
        put(jsonBody, HiveKeys.KEY_app_version_display)
        put(jsonBody, HiveKeys.KEY_language)
        put(jsonBody, HiveKeys.KEY_game_language)
        put(jsonBody, HiveKeys.KEY_did)
        put(jsonBody, HiveKeys.KEY_timezone_offset)
        put(jsonBody, HiveKeys.KEY_timestamp)
        put(jsonBody, HiveKeys.KEY_hive_country)
        put(jsonBody, HiveKeys.KEY_server_id)
        put(jsonBody, HiveKeys.KEY_hive_certification_key)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Provision.getMaintenance
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetMaintenanceResponse(coreResponse)
    }

    class GetMaintenanceResponse(coreResponse: Response) : ProvisionResponse(coreResponse) {

        var maintenanceInfoJSONArray: JSONArray? = null
        /**
         * Stays null on failure or when the reply has no data object; maintenanceInfoJSONArray is
         * then null too, through the safe call.
         */
        var data: JSONObject? = null

        init {
            if (isSuccess) {
                try {
                    val contJson = contentJSONObject
                    data = contJson.optJSONObject("data")
                    maintenanceInfoJSONArray = data?.optJSONArray("maintenance")
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }


}
