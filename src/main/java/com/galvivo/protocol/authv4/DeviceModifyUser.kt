package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys.*
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

/** moves the device management to another phone number */
class DeviceModifyUser: AuthV4() {
    lateinit var response: DeviceModifyUserResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.deviceModifyUser
        return super.toCoreRequest()
    }

    override fun toResponse(cRes: Response) {
        super.toResponse(cRes)
        response = DeviceModifyUserResponse(cRes)
    }

    init {
        jsonBody.put(KEY_appid)
        jsonBody.put(KEY_player_id)
        jsonBody.put(KEY_phone_number)
        jsonBody.put(KEY_phone_code)
        jsonBody.put(KEY_signature)
        jsonBody.put(KEY_device_key)
        jsonBody.put(KEY_os)
        jsonBody.put(KEY_device_model)
        jsonBody.put(KEY_device_name)
        jsonBody.put(KEY_did)
    }

    class DeviceModifyUserResponse(cRes: Response) : AuthV4Response(cRes) {
        var seq = ""
        var deviceKey = ""
        var data: JSONObject? = null
        init {
            if (isSuccess) {
                try {
                    data = contentJSONObject.optJSONObject("data")
                    data?.apply {
                        seq = optString("seq")
                        deviceKey = optString("device_key")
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
