/*
 * Sends the provision info request and applies any mirror settings found in its reply. Thirteen
 * keys go into jsonBody through put at construction. toCoreRequest sets the info URL before the
 * base build, and toResponse runs the base handling before constructing GetInfoResponse, whose
 * init passes data.mirror to UrlManager.
 */
package com.galvivo.protocol.provision

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class GetInfo : Provision() {
    lateinit var response: GetInfoResponse
        private set

    init {
        put(jsonBody, HiveKeys.KEY_appid)
        put(jsonBody, HiveKeys.KEY_app_version)
        put(jsonBody, HiveKeys.KEY_advertising_id)
        put(jsonBody, HiveKeys.KEY_android_id)
        put(jsonBody, HiveKeys.KEY_country)
        put(jsonBody, HiveKeys.KEY_language)
        put(jsonBody, HiveKeys.KEY_game_language)
        put(jsonBody, HiveKeys.KEY_did)
        put(jsonBody, HiveKeys.KEY_mdn)
        put(jsonBody, HiveKeys.KEY_timezone_offset)
        put(jsonBody, HiveKeys.KEY_timestamp)
        put(jsonBody, HiveKeys.KEY_agreement)
        put(jsonBody, HiveKeys.KEY_hive_certification_key)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Provision.getInfo
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetInfoResponse(coreResponse)
    }

    class GetInfoResponse(coreResponse: Response) : ProvisionResponse(coreResponse) {

        init {
            val contJson = contentJSONObject
            // optJSONObject yields null when a key is absent, so setMirrorUrl runs only if both
            // data and mirror are objects; this runs without an isSuccess check or try block,
            // unlike the other responses.
            contJson.optJSONObject("data")?.optJSONObject("mirror")?.let { UrlManager.setMirrorUrl(it) }
        }
    }
}
