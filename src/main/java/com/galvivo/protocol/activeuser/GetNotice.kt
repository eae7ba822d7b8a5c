/*
 * Fetches a notice and parses it into display fields. toCoreRequest targets
 * UrlManager.ActiveUser.getNotice, and toResponse runs base handling before building
 * GetNoticeResponse. That constructor reads the notice object only when the reply succeeded.
 * Unlike the agreement response, nothing parsed here is copied into Configuration.
 */
package com.galvivo.protocol.activeuser

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONArray

internal class GetNotice : ActiveUser() {
    lateinit var response: GetNoticeResponse internal set

    init {
        // Same key list as the agreement request.
        jsonBody.put(HiveKeys.KEY_agreement_sms)
        jsonBody.put(HiveKeys.KEY_agreement_version)
        jsonBody.put(HiveKeys.KEY_api)
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_appversion)
        jsonBody.put(HiveKeys.KEY_app_version_display)
        jsonBody.put(HiveKeys.KEY_country)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_hive_country)
        jsonBody.put(HiveKeys.KEY_language)
        jsonBody.put(HiveKeys.KEY_mdn)
        jsonBody.put(HiveKeys.KEY_platform)
        jsonBody.put(HiveKeys.KEY_server_id)
        jsonBody.put(HiveKeys.KEY_timezone)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ActiveUser.getNotice

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        response = GetNoticeResponse(coreResponse)
    }

    class GetNoticeResponse internal constructor(coreResponse: Response) : ActiveUserResponse(coreResponse) {
        /**
         * notice_show stays -1 only when isSuccess is false, so -1 tells callers the reply was not
         * parsed.
         */
        var notice_show = -1
        var notice_title = ""
        var notice_message = ""
        var notice_button = ""
        var notice_action = -1
        var notice_url = ""
        var remaining_time = -1
        var notice_type = 0
        var button_list: JSONArray? = null

        init {
            if (isSuccess) {
                try {
                    val jsonObj = contentJSONObject.optJSONObject("notice")
                    // Without a notice object notice_show is 0. When the object is present,
                    // missing ints read as 0, missing strings as empty and a missing button_list
                    // as null. For example, a notice with only a title yields type 0, action 0 and
                    // remaining_time 0.
                    if (jsonObj == null) { // If not exists "notice" tag
                        notice_show = 0
                    }
                    else {
                        notice_show = 1
                        notice_type = jsonObj.optInt("type")
                        notice_title = jsonObj.optString("title")
                        notice_message = jsonObj.optString("message")
                        notice_button = jsonObj.optString("button")
                        notice_action = jsonObj.optInt("action")
                        notice_url = jsonObj.optString("url")
                        remaining_time = jsonObj.optInt("remaining_time")
                        button_list = jsonObj.optJSONArray("button_list")
                    }
                } catch (e: Exception) {
                    // A failure marks the response failed with errno -1 and keeps any fields
                    // already set.
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    errno = -1
                    error = "[Exception] $e"
                }

            }
        }
    }
}
