/*
 * Removes a player from a device. The init block sets four body keys, toCoreRequest targets
 * UrlManager.AuthV4.deviceDeleteUser, and toResponse stores a DeviceDeleteUserResponse.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys.*
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class DeviceDeleteUser : AuthV4() {
    /**
     * Adds no fields of its own, so the outcome is only what AuthV4Response exposes, such as
     * isSuccess, resultCode and resultMsg.
     */
    class DeviceDeleteUserResponse(coreResponse : Response) : AuthV4Response(coreResponse)

    init {
        jsonBody.put(KEY_appid)
        jsonBody.put(KEY_player_id)
        jsonBody.put(KEY_signature)
        jsonBody.put(KEY_did)
    }

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.deviceDeleteUser
        return super.toCoreRequest()
    }

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DeviceDeleteUserResponse(coreResponse)
    }

    lateinit var response: DeviceDeleteUserResponse
        private set
}
