/*
 * Sends the connect call with device, app, player and identity-provider fields, including token,
 * signature, salt and timestamp keys. toCoreRequest sets the connect URL before the shared signing
 * and encryption. toResponse builds a ConnectResponse, which keeps the reply's data object for the
 * caller.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

class Connect : AuthV4() {

    /**
     * Assigned only in toResponse; reading it earlier throws.
     */
    lateinit var response: ConnectResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_sdk_version)
        jsonBody.put(HiveKeys.KEY_os_version)
        jsonBody.put(HiveKeys.KEY_os_api_level)
        jsonBody.put(HiveKeys.KEY_os)
        jsonBody.put(HiveKeys.KEY_device_model)
        jsonBody.put(HiveKeys.KEY_country)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_player_id)
        jsonBody.put(HiveKeys.KEY_idp_user_id)
        jsonBody.put(HiveKeys.KEY_idp_id)
        jsonBody.put(HiveKeys.KEY_idp_token)
        jsonBody.put(HiveKeys.KEY_public_key_url)
        jsonBody.put(HiveKeys.KEY_signature)
        jsonBody.put(HiveKeys.KEY_salt)
        jsonBody.put(HiveKeys.KEY_timestamp)
        jsonBody.put(HiveKeys.KEY_bundle_id)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.connect
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = ConnectResponse(coreResponse)
    }

    class ConnectResponse(coreResponse: Response) : AuthV4Response(coreResponse) {
        var data: JSONObject? = null

        init {
            try {
                // optJSONObject yields null when data is missing or not an object. This runs after
                // AuthV4Response's init, so contentJSONObject already holds the decrypted reply.
                data = contentJSONObject.optJSONObject("data")
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                // A failure here overrides any result_code the base class parsed, making isSuccess
                // false.
                resultCode = -1
                resultMsg = "[Exception] $e"
            }
        }
    }
}
