/*
 * Builds the custom-auth connect request and parses its reply. The init block registers eleven
 * body keys. toCoreRequest points coreRequest at UrlManager.AuthV4.customAuthConnect and then
 * returns the base class result. toResponse wraps the reply in CustomAuthConnectResponse, which
 * reads the player and IdP ids from the "data" object.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys.*
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

class CustomAuthConnect : AuthV4() {
    class CustomAuthConnectResponse(coreResponse : Response) : AuthV4Response(coreResponse) {
        var idpUserId = ""
        var idpId = ""
        var playerId = 0L
        var data: JSONObject? = null

        init {
            // Unlike the other responses, parsing runs without an isSuccess check, so a failed
            // reply that still carries "data" fills these fields. With no "data" object, the
            // fields stay "", "" and 0.
            try {
                data = contentJSONObject.optJSONObject("data")?.apply {
                    playerId = optLong("player_id")
                    idpUserId = optString("idp_user_id")
                    idpId = optString("idp_id")
                }
            } catch (e: Exception) {
                Logger.protocolLog("$e", Logger.LogType.Warning)
                resultCode = -1
                resultMsg = "[Exception] $e"
            }
        }
    }

    init {
        jsonBody.put(KEY_appid)
        jsonBody.put(KEY_did)
        jsonBody.put(KEY_sdk_version)
        jsonBody.put(KEY_os_version)
        jsonBody.put(KEY_os_api_level)
        jsonBody.put(KEY_os)
        jsonBody.put(KEY_device_model)
        jsonBody.put(KEY_hive_country)
        jsonBody.put(KEY_game_language)
        jsonBody.put(KEY_player_id)
        jsonBody.put(KEY_custom_auth_key)
    }

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.customAuthConnect
        return super.toCoreRequest()
    }

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = CustomAuthConnectResponse(coreResponse)
    }

    /**
     * Assigned only in toResponse, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var response: CustomAuthConnectResponse
        private set
}
