/*
 * Sends the config request and wraps its reply: toCoreRequest targets
 * UrlManager.ActiveUser.getConfig, and toResponse runs base handling before creating
 * GetConfigResponse.
 */
package com.galvivo.protocol.activeuser

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

internal class GetConfig : ActiveUser() {
    /**
     * Set only by toResponse; reading it first throws UninitializedPropertyAccessException.
     */
    lateinit var response : GetConfigResponse internal set

    init {
        // Same keys as the agreement call minus app_version_display, plus timestamp and
        // timezone_offset.
        jsonBody.put(HiveKeys.KEY_agreement_sms)
        jsonBody.put(HiveKeys.KEY_agreement_version)
        jsonBody.put(HiveKeys.KEY_api)
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_appversion)
        jsonBody.put(HiveKeys.KEY_country)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_hive_country)
        jsonBody.put(HiveKeys.KEY_language)
        jsonBody.put(HiveKeys.KEY_mdn)
        jsonBody.put(HiveKeys.KEY_platform)
        jsonBody.put(HiveKeys.KEY_server_id)
        jsonBody.put(HiveKeys.KEY_timestamp)
        jsonBody.put(HiveKeys.KEY_timezone)
        jsonBody.put(HiveKeys.KEY_timezone_offset)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ActiveUser.getConfig

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        this.response = GetConfigResponse(coreResponse)
    }

    /**
     * Adds no fields, so callers read only what ActiveUserResponse exposes, and nothing here
     * touches Configuration.
     */
    class GetConfigResponse internal constructor(coreResponse: Response) : ActiveUserResponse(coreResponse) {

    }
}
