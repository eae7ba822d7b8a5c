/*
 * Builds the active-user request that reports referrer data. The init block picks the body keys,
 * toCoreRequest sets the referrer URL before the parent builds the request, and toResponse wraps
 * the reply.
 */
package com.galvivo.protocol.activeuser

import com.galvivo.core.HiveKeys.*
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class Referrer : ActiveUser() {
    init {
        jsonBody.put(KEY_api)
        jsonBody.put(KEY_appid)
        jsonBody.put(KEY_appversion)
        jsonBody.put(KEY_app_version_display)
        jsonBody.put(KEY_game_language)
        jsonBody.put(KEY_hive_country)
        jsonBody.put(KEY_referrer)
        jsonBody.put(KEY_server_id)
        jsonBody.put(KEY_timezone)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ActiveUser.referrer
        return super.toCoreRequest()
    }

    lateinit var response: ReferrerResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = ReferrerResponse(coreResponse)
    }

    /**
     * Adds no fields, so callers get only what ActiveUserResponse parses.
     */
    class ReferrerResponse(coreResponse: Response) : ActiveUserResponse(coreResponse)

}
