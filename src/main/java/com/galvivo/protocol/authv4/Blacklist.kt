/*
 * Sends the blacklist check. The init block lists device, app and player keys for jsonBody, and
 * toCoreRequest points the request at the blacklist URL before the shared signing and encryption.
 * toResponse wraps the reply in BlacklistResponse, which adds nothing to AuthV4Response, so
 * callers read block details through setBlacklistData.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class Blacklist : AuthV4() {
    /**
     * Assigned only in toResponse; reading it before then throws.
     */
    lateinit var response: BlacklistResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_sdk_version)
        jsonBody.put(HiveKeys.KEY_os_version)
        jsonBody.put(HiveKeys.KEY_os_api_level)
        jsonBody.put(HiveKeys.KEY_os)
        jsonBody.put(HiveKeys.KEY_device_model)
        jsonBody.put(HiveKeys.KEY_country)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_player_id)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.blacklist
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = BlacklistResponse(coreResponse)
    }

    class BlacklistResponse(coreResponse: Response) : AuthV4Response(coreResponse)
}
