/*
 * Fetches the devices and phone details registered to a player. Only the app id, player id and
 * device id are sent. The reply's "data" object is unpacked into DeviceGetResponse when toResponse
 * runs.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys.*
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONArray
import org.json.JSONObject

class DeviceGet : AuthV4() {
    class DeviceGetResponse(coreResponse : Response) : AuthV4Response(coreResponse) {
        var phoneCode = ""
        var phoneNumber = ""
        var playerId = 0L
        var device : JSONArray? = null
        var data: JSONObject? = null

        init {
            if (isSuccess) {
                try {
                    data = contentJSONObject.optJSONObject("data")?.apply {
                        // optLong yields 0 when player_id is missing or unparsable, which matches
                        // the default, so a 0 here cannot distinguish an absent id from a zero id.
                        playerId = optLong("player_id")
                        phoneCode = optString("phone_code")
                        phoneNumber = optString("phone_number")
                        // Null when "device" is absent or is not an array, so callers must check
                        // it before iterating.
                        device = optJSONArray("device")
                    }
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
        jsonBody.put(KEY_player_id)
        jsonBody.put(KEY_did)
    }

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.deviceGet
        return super.toCoreRequest()
    }

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DeviceGetResponse(coreResponse)
    }

    /**
     * Set only by toResponse, so reading it before a reply is handled throws
     * UninitializedPropertyAccessException.
     */
    lateinit var response: DeviceGetResponse
        private set
}
