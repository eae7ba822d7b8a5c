/*
 * Sends app, device and player fields plus an IdP user id and IdP id to the getIdpUid endpoint,
 * and exposes the reply's "data" array. The body is filled in init. The URL is set when the
 * request is built. The response field exists only after toResponse runs.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys.*
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONArray

class GetIdpUid: AuthV4() {
    /**
     * This is lateinit and only toResponse sets it, so reading it earlier throws.
     */
    lateinit var response: GetIdpUidResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.getIdpUid
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetIdpUidResponse(coreResponse)
    }

    init {
        jsonBody.put(KEY_appid)
        jsonBody.put(KEY_did)
        jsonBody.put(KEY_sdk_version)
        jsonBody.put(KEY_os_version)
        jsonBody.put(KEY_os_api_level)
        jsonBody.put(KEY_os)
        jsonBody.put(KEY_device_model)
        jsonBody.put(KEY_country)
        jsonBody.put(KEY_game_language)
        jsonBody.put(KEY_player_id)
        jsonBody.put(KEY_idp_user_id)
        jsonBody.put(KEY_idp_id)
    }

    class GetIdpUidResponse (coreResponse: Response): AuthV4Response(coreResponse) {
        var data: JSONArray? = null
        init {
            if (isSuccess) {
                try {
                    // optJSONArray gives null when "data" is missing or is not an array, so data
                    // can stay null on a successful reply.
                    data = contentJSONObject.optJSONArray("data")
                } catch (e:Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    // A failure while reading turns this into an error result: code -1 and a
                    // message of "[Exception] " followed by the exception text.
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
