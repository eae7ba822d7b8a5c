/*
 * Registers a device for a player and returns the server's sequence and device key. The init block
 * sets body keys including KEY_signature and KEY_device_key. toCoreRequest targets
 * UrlManager.AuthV4.deviceAdd and toResponse builds DeviceAddResponse.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys.*
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

class DeviceAdd : AuthV4() {
    class DeviceAddResponse(coreResponse : Response) : AuthV4Response(coreResponse) {
        var seq = ""
        var deviceKey = ""
        var data: JSONObject? = null

        init {
            if (isSuccess) {
                try {
                    data = contentJSONObject.optJSONObject("data")?.apply {
                        // optString turns non-string values into text, so a numeric seq of 5 is
                        // stored as "5". A missing seq gives "".
                        seq = optString("seq")
                        deviceKey = optString("device_key")
                    }
                } catch (e: Exception) {
                    Logger.protocolLog("$e", Logger.LogType.Warning)
                    // A parse failure replaces the server's result with -1, so callers see a
                    // failure even when the server reported success.
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }

    init {
        jsonBody.put(KEY_appid)
        jsonBody.put(KEY_player_id)
        jsonBody.put(KEY_signature)
        jsonBody.put(KEY_device_key)
        jsonBody.put(KEY_os)
        jsonBody.put(KEY_device_model)
        jsonBody.put(KEY_device_name)
        jsonBody.put(KEY_did)
    }

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.deviceAdd
        return super.toCoreRequest()
    }

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DeviceAddResponse(coreResponse)
    }

    lateinit var response: DeviceAddResponse
        private set
}
