/*
 * Requests a device identifier: init lists the request keys, toCoreRequest targets
 * UrlManager.ActiveUser.getDid, and toResponse wraps the reply after base handling.
 */
package com.galvivo.protocol.activeuser

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

internal class GetDid : ActiveUser() {
    lateinit var response: GetDidResponse internal set

    init {
        // Of these four calls, only this one omits did from its body; it sends keys such as
        // android_id, advertising_id, emulator and hacking instead.
        jsonBody.put(HiveKeys.KEY_advertising_id)
        jsonBody.put(HiveKeys.KEY_android_id)
        jsonBody.put(HiveKeys.KEY_api)
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_appversion)
        jsonBody.put(HiveKeys.KEY_country)
        jsonBody.put(HiveKeys.KEY_device)
        jsonBody.put(HiveKeys.KEY_emulator)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_hacking)
        jsonBody.put(HiveKeys.KEY_hive_country)
        jsonBody.put(HiveKeys.KEY_language)
        jsonBody.put(HiveKeys.KEY_mdn)
        jsonBody.put(HiveKeys.KEY_os_api_level)
        jsonBody.put(HiveKeys.KEY_osversion)
        jsonBody.put(HiveKeys.KEY_platform)
        jsonBody.put(HiveKeys.KEY_server_id)
        jsonBody.put(HiveKeys.KEY_timezone)
        jsonBody.put(HiveKeys.KEY_vendor_id)
        jsonBody.put(HiveKeys.KEY_zone)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ActiveUser.getDid

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        // Built after super.toResponse so the base class sees the core response first; until then
        // response is uninitialized.
        response = GetDidResponse(coreResponse)
    }

    /**
     * Holds no parsed fields, so the reply is read through ActiveUserResponse alone.
     */
    class GetDidResponse internal constructor(coreResponse: Response) : ActiveUserResponse(coreResponse) {}
}
