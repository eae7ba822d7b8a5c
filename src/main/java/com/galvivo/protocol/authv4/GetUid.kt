/*
 * Sends app, device and player fields to the getUid endpoint. The reply is wrapped in
 * GetUidResponse, which adds nothing to AuthV4Response.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys.*
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class GetUid: AuthV4() {
    /**
     * This is lateinit and only toResponse sets it, so reading it earlier throws.
     */
    lateinit var response: GetUidResponse
        private set

    override fun toCoreRequest(): Request {
        // The URL is set on coreRequest before the base class builds the request.
        coreRequest.url = UrlManager.AuthV4.getUid
        return super.toCoreRequest()
    }

    override fun toResponse(cRes: Response) {
        super.toResponse(cRes)
        response = GetUidResponse(cRes)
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
        jsonBody.put(KEY_player_id)
    }

    class GetUidResponse(cRes: Response) : AuthV4Response(cRes)
}
