/*
 * Sends app, device and agreement fields to the idp endpoint. It keeps the reply's "data" array
 * and reads the under-13 age gate flag from its "policy" object. Building the response also stores
 * that flag in Configuration.ageGateU13, so handling a successful reply changes shared state.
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

class Idp: AuthV4() {
    lateinit var response: IdpResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.idp
        return super.toCoreRequest()
    }

    override fun toResponse(cRes: Response) {
        super.toResponse(cRes)
        response = IdpResponse(cRes)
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
        jsonBody.put(KEY_agreement)
    }

    class IdpResponse(coreResponse: Response) : AuthV4Response(coreResponse) {
        var data: JSONArray? = null
        var ageGateU13 = false
        init {
            if (isSuccess) {
                try {
                    data = contentJSONObject.optJSONArray("data")
                    // The flag falls back to false when "policy" is absent or lacks the key. For
                    // example, {"policy":{"age_gate_u13":true}} gives true, and a reply with no
                    // "policy" gives false.
                    ageGateU13 = contentJSONObject.optJSONObject("policy")?.run {
                        optBoolean("age_gate_u13", false)
                    } ?: false
                    // This line is reached only on success with no exception, so a failed reply
                    // leaves the global flag unchanged.
                    Configuration.ageGateU13 = ageGateU13
                } catch (e:Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
