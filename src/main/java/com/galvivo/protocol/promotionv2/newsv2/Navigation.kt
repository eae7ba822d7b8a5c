/*
 * Requests the news navigation data: the constructor fills jsonBody with app, locale, device,
 * player, version and theme keys, and toCoreRequest runs putCI on it and serializes it as the body
 * for the navigation URL. toResponse wraps the reply in NavigationResponse, which keeps the errors
 * array and the result object.
 */
package com.galvivo.protocol.promotionv2.newsv2

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse
import com.galvivo.protocol.UrlManager
import org.json.JSONArray
import org.json.JSONObject

internal class Navigation : ProtocolRequest() {

    lateinit var response: NavigationResponse

    class NavigationResponse(coreResponse: Response) :
        ProtocolResponse(coreResponse) {

        var errors: JSONArray? = null

        var resultObject: JSONObject? = null

        override val isSuccess: Boolean get() {
            // True only when an errors array came back empty: {"errors":[]} is success, while a
            // missing errors key or an array with any entry is failure.
            return if (errors != null) errors!!.length() == 0 else false
        }

        init {
            // optJSONArray and optJSONObject return null for absent or mistyped keys, so these
            // fields stay null instead of throwing.
            contentJSONObject.optJSONArray("errors")?.let {
                errors = it
            }

            contentJSONObject.optJSONObject("result")?.let {
                resultObject = it
            }
        }
    }

    override fun toCoreRequest(): Request {
        // Called before toString, so the body reflects whatever putCI changes in jsonBody.
        jsonBody.putCI()
        coreRequest.url = UrlManager.PromotionV2.navigation
        coreRequest.body = jsonBody.toString().toByteArray()
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = NavigationResponse(coreResponse)
    }

    /**
     * Runs at construction, so these keys are in jsonBody before toCoreRequest is called.
     */
    init {
        put(jsonBody, HiveKeys.KEY_appid)
        put(jsonBody, HiveKeys.KEY_game_language)
        put(jsonBody, HiveKeys.KEY_language)
        put(jsonBody, HiveKeys.KEY_hive_country)
        put(jsonBody, HiveKeys.KEY_device_country)
        put(jsonBody, HiveKeys.KEY_server_id)
        put(jsonBody, HiveKeys.KEY_analytics_id)
        put(jsonBody, HiveKeys.KEY_sdk_version)
        put(jsonBody, HiveKeys.KEY_app_version)
        put(jsonBody, HiveKeys.KEY_app_version_display)
        put(jsonBody, HiveKeys.KEY_age_gate_u13)
        put(jsonBody, HiveKeys.KEY_hive_theme)
        put(jsonBody, HiveKeys.KEY_timezone)
        put(jsonBody, HiveKeys.KEY_did)
        put(jsonBody, HiveKeys.KEY_vid)
        put(jsonBody, HiveKeys.KEY_vid_type)
        put(jsonBody, HiveKeys.KEY_player_token)
        put(jsonBody, HiveKeys.KEY_uid)
        put(jsonBody, HiveKeys.KEY_additionalinfo)
    }
}
