/*
 * Builds the AuthV4 sign-in request from device, locale and agreement fields. It parses the reply
 * into an authorization code, a data object and an under-13 age-gate flag. Construction registers
 * the body keys, and toCoreRequest sets the sign-in endpoint before AuthV4 builds the request.
 * toResponse creates SignInResponse after the base class has handled the reply, and parsing that
 * reply also updates the global Configuration.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

class SignIn : AuthV4() {

    class SignInResponse(coreResponse: Response) : AuthV4Response(coreResponse) {
        var authorizationCode: String = ""
        var data: JSONObject? = null
        var ageGateU13: Boolean = false
        /**
         * The flag is read from the top-level policy object and defaults to false when policy or
         * age_gate_u13 is missing. It is copied into Configuration only on success, so a failed
         * sign-in leaves the earlier global value. authorization_code is read from the top level,
         * not from data.
         */
        init {
            if (isSuccess) {
                try {

                    data = contentJSONObject.optJSONObject("data")
                    val policy = contentJSONObject.optJSONObject("policy")
                    ageGateU13 = policy?.optBoolean("age_gate_u13", false) ?: false
                    Configuration.ageGateU13 = ageGateU13
                    authorizationCode = contentJSONObject.optString("authorization_code")

                } catch (e: Exception) {
                    Logger.protocolLog("$e", Logger.LogType.Warning)
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }

    lateinit var response: SignInResponse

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
        jsonBody.put(HiveKeys.KEY_agreement)
    }

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.signIn
        return super.toCoreRequest()
    }


    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = SignInResponse(coreResponse)
    }

}
