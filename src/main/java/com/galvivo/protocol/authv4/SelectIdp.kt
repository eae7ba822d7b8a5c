/*
 * Builds the AuthV4 request that selects an identity provider for a player and exposes the reply's
 * data object. The request sends device and locale fields along with the player and IdP
 * identifiers. Body keys are registered once, at construction. toCoreRequest sets the selectIdp
 * endpoint before delegating, and toResponse parses the reply only after the base class has
 * processed it.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

class SelectIdp : AuthV4() {
    class SelectIdpResponse(coreResponse: Response) : AuthV4Response(coreResponse) {
        var data: JSONObject? = null

        /**
         * Only a successful reply is parsed. A missing data object leaves data null without
         * failing. An Exception while reading it turns the reply into resultCode -1, with the
         * message prefixed "[Exception]".
         */
        init {
            if (isSuccess) {
                try {
                    data = contentJSONObject.optJSONObject("data")
                } catch (e: Exception) {
                    Logger.protocolLog("$e", Logger.LogType.Warning)
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }

    lateinit var response: SelectIdpResponse

    init {
        // appid
        jsonBody.put(HiveKeys.KEY_appid)
        // did
        jsonBody.put(HiveKeys.KEY_did)
        // sdk_version
        jsonBody.put(HiveKeys.KEY_sdk_version)
        // os_version
        jsonBody.put(HiveKeys.KEY_os_version)
        // os_api_level
        jsonBody.put(HiveKeys.KEY_os_api_level)
        // os
        jsonBody.put(HiveKeys.KEY_os)
        // device_model
        jsonBody.put(HiveKeys.KEY_device_model)
        // country
        jsonBody.put(HiveKeys.KEY_country)
        // game_language
        jsonBody.put(HiveKeys.KEY_game_language)
        // player_id
        jsonBody.put(HiveKeys.KEY_player_id)

        jsonBody.put(HiveKeys.KEY_idp_user_id)
        // idp_id
        jsonBody.put(HiveKeys.KEY_idp_id)
        // player
        jsonBody.put(HiveKeys.KEY_player)


    }

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.selectIdp
        return super.toCoreRequest()
    }


    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        this.response = SelectIdpResponse(coreResponse)
    }

}
