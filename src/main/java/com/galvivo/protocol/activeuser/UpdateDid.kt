/*
 * Reports device identifiers and environment data to the active-user endpoint and reads back the
 * device id the server returns. The init block picks the body keys, and toCoreRequest sets the
 * update-did URL before the parent builds the request. toResponse parses the reply into
 * UpdateDidResponse.
 */
package com.galvivo.protocol.activeuser

import com.galvivo.core.HiveKeys.*
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class UpdateDid : ActiveUser() {

    init {
        jsonBody.put(KEY_advertising_id)
        jsonBody.put(KEY_android_id)
        jsonBody.put(KEY_api)
        jsonBody.put(KEY_appid)
        jsonBody.put(KEY_appversion)
        jsonBody.put(KEY_app_version_display)
        jsonBody.put(KEY_country)
        jsonBody.put(KEY_device)
        jsonBody.put(KEY_did)
        jsonBody.put(KEY_emulator)
        jsonBody.put(KEY_game_language)
        jsonBody.put(KEY_hacking)
        jsonBody.put(KEY_hive_country)
        jsonBody.put(KEY_language)
        jsonBody.put(KEY_mdn)
        jsonBody.put(KEY_os_api_level)
        jsonBody.put(KEY_osversion)
        jsonBody.put(KEY_platform)
        jsonBody.put(KEY_server_id)
        jsonBody.put(KEY_timezone)
        jsonBody.put(KEY_vendor_id)
        jsonBody.put(KEY_zone)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ActiveUser.updateDid
        return super.toCoreRequest()
    }

    /**
     * Set only by toResponse; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var response: UpdateDidResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = UpdateDidResponse(coreResponse)
    }

    class UpdateDidResponse(coreResponse: Response) : ActiveUserResponse(coreResponse) {
        /**
         * Stays empty on a failed reply or when no usable id comes back.
         */
        var did = ""

        init {
            if (isSuccess) {
                try {
                    // A missing key yields empty text, and a value that reads as "null" is also
                    // turned into empty, so did is never null or the text "null".
                    did = contentJSONObject.optString("did").let { if (it == "null") null else it } ?: ""
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    errno = -1
                    error = "[JSONException] $e"
                }
            }
        }
    }
}
