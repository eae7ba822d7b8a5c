package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys.*
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

/** renames a registered device */
class DeviceModify: AuthV4() {
    lateinit var response: DeviceModifyResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.deviceModify
        return super.toCoreRequest()
    }

    override fun toResponse(cRes: Response) {
        super.toResponse(cRes)
        response = DeviceModifyResponse(cRes)
    }

    init {
        jsonBody.put(KEY_appid)
        jsonBody.put(KEY_player_id)
        jsonBody.put(KEY_seq)
        jsonBody.put(KEY_device_name)
        jsonBody.put(KEY_did)
    }

    class DeviceModifyResponse(cRes: Response) : AuthV4Response(cRes)
}
