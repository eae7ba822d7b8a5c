/*
 * Provision request for the add-download endpoint: the constructor puts app, version, locale,
 * device, OS and referrer keys plus the certification key into jsonBody, toCoreRequest sets the
 * URL before handing off to Provision, and toResponse wraps the reply.
 */
package com.galvivo.protocol.provision

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

/**
 * Provision - AddDownload
 */
internal class AddDownload : Provision() {

    lateinit var response: AddDownloadResponse

    /**
     * Adds nothing to ProvisionResponse; it only gives this reply a type of its own.
     */
    class AddDownloadResponse(coreResponse: Response) : ProvisionResponse(coreResponse)

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Provision.addDownload
        return super.toCoreRequest()
    }

    /**
     * The parent's toResponse runs before response is assigned, so response stays unset if that
     * call throws.
     */
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AddDownloadResponse(coreResponse)
    }

    init {
        put(jsonBody, HiveKeys.KEY_appid)
        put(jsonBody, HiveKeys.KEY_app_version)
        put(jsonBody, HiveKeys.KEY_app_version_display)
        put(jsonBody, HiveKeys.KEY_country)
        put(jsonBody, HiveKeys.KEY_language)
        put(jsonBody, HiveKeys.KEY_game_language)
        put(jsonBody, HiveKeys.KEY_did)
        put(jsonBody, HiveKeys.KEY_os)
        put(jsonBody, HiveKeys.KEY_os_api_level)
        put(jsonBody, HiveKeys.KEY_os_version)
        put(jsonBody, HiveKeys.KEY_device_model)
        put(jsonBody, HiveKeys.KEY_hive_country)
        put(jsonBody, HiveKeys.KEY_referrer)
        put(jsonBody, HiveKeys.KEY_hive_certification_key)
    }
}
