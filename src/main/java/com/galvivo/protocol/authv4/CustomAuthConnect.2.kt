/*
 * Sends the custom-auth connect call: the init block lists app, device and player keys plus the
 * custom auth key. toCoreRequest sets its URL before the shared signing and encryption. The
 * response exposes player_id, idp_user_id and idp_id from the reply's data object, along with the
 * object itself.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

class CustomAuthConnect : AuthV4() {
    lateinit var response: CustomAuthConnectResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_sdk_version)
        jsonBody.put(HiveKeys.KEY_os_version)
        jsonBody.put(HiveKeys.KEY_os_api_level)
        jsonBody.put(HiveKeys.KEY_os)
        jsonBody.put(HiveKeys.KEY_device_model)
        // Uses the hive_country key where the other authv4 calls use country.
        jsonBody.put(HiveKeys.KEY_hive_country)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_player_id)
        jsonBody.put(HiveKeys.KEY_custom_auth_key)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.customAuthConnect
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = CustomAuthConnectResponse(coreResponse)
    }

    class CustomAuthConnectResponse(coreResponse: Response) : AuthV4Response(coreResponse) {
        var playerId: Long = 0
        var idpUserId: String = ""
        var idpId: String = ""
        var data: JSONObject? = null

        init {
            try {
                // This local shadows the property of the same name, which is assigned from it
                // after the fields are read.
                val data = contentJSONObject.optJSONObject("data")
                if (data != null) {
                    // optLong and optString fall back to 0 and an empty string when a key is
                    // absent, so a missing data object leaves the defaults in place.
                    this.playerId = data.optLong("player_id")
                    this.idpUserId = data.optString("idp_user_id")
                    this.idpId = data.optString("idp_id")
                }
                this.data = data
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                resultCode = -1
                resultMsg = "[Exception] $e"
            }
        }
    }
}
