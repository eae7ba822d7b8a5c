/*
 * Sends app, player, policy type and country fields to the getPolicy endpoint. It reads the player
 * id, IdP user id, policy flag and URL from the reply's "data" object. The URL is set when the
 * request is built, and response is set by toResponse, which must run first.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys.*
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

class GetPolicy: AuthV4() {
    lateinit var response: GetPolicyResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.getPolicy
        return super.toCoreRequest()
    }

    /**
     * The base handling runs first, and then the typed response is built from the same core
     * response.
     */
    override fun toResponse(cRes: Response) {
        super.toResponse(cRes)
        response = GetPolicyResponse(cRes)
    }

    init {
        jsonBody.put(KEY_appid)
        jsonBody.put(KEY_player_id)
        jsonBody.put(KEY_policy_type)
        jsonBody.put(KEY_hive_country)
    }

    class GetPolicyResponse(cRes: Response): AuthV4Response(cRes) {
        var playerId = ""
        var idpUserId = ""
        var url = ""
        var isPolicy = false
        var data: JSONObject? = null
        init {
            if (isSuccess) {
                try {
                    data = contentJSONObject.optJSONObject("data")
                    // If "data" is missing, the fields keep their defaults of empty strings and
                    // false. Missing keys inside it also give "" and false.
                    data?.apply {
                        playerId = optString("player_id")
                        idpUserId = optString("idp_user_id")
                        isPolicy = optBoolean("is_policy")
                        url = optString("url")
                    }
                } catch (e:Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
