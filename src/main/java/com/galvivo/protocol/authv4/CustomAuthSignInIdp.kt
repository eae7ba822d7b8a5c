/*
 * Sends the custom-auth IdP sign-in request and parses an authorization code, an optional list and
 * the under-13 age-gate flag. The body keys differ from the connect call: KEY_country replaces
 * KEY_hive_country, KEY_agreement is added, and KEY_player_id is left out.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys.*
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONArray
import org.json.JSONObject

class CustomAuthSignInIdp : AuthV4() {
    class CustomAuthSignInIdpResponse (coreResponse : Response) : AuthV4Response(coreResponse) {
        var authorizationCode = ""
        var list : JSONArray? = null
        var data : JSONObject? = null
        var ageGateU13 = false

        init {
            // Fields are read only for a successful reply. Otherwise they keep their defaults and
            // Configuration is left untouched.
            if (isSuccess) {
                try {
                    data = contentJSONObject.optJSONObject("data")?.apply {
                        list = optJSONArray("list")
                    }

                    // A missing "policy" object or flag gives false. For example, {"policy":{}}
                    // gives false and {"policy":{"age_gate_u13":true}} gives true.
                    ageGateU13 = contentJSONObject.optJSONObject("policy")?.optBoolean("age_gate_u13", false) ?: false
                    // Writes shared global state, so each successful sign-in overwrites the
                    // earlier value, even resetting it to false when "policy" is absent.
                    Configuration.ageGateU13 = ageGateU13
                    // Read from the top level of the content rather than from "data". A missing
                    // code gives "".
                    authorizationCode = contentJSONObject.optString("authorization_code")
                } catch (e: Exception) {
                    Logger.protocolLog("$e", Logger.LogType.Warning)
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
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
        jsonBody.put(KEY_country)
        jsonBody.put(KEY_game_language)
        jsonBody.put(KEY_custom_auth_key)
        jsonBody.put(KEY_agreement)
    }

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.customAuthSignInIdp
        return super.toCoreRequest()
    }

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = CustomAuthSignInIdpResponse(coreResponse)
    }

    lateinit var response: CustomAuthSignInIdpResponse
        private set
}
