/*
 * Provision request that sends set-info data: at construction jsonBody gets app, locale, device,
 * player, server, SDK, agreement and download keys with the certification key, then toCoreRequest
 * targets the add-set-info URL and toResponse stores a ProvisionResponse subtype.
 */
package com.galvivo.protocol.provision

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

/**
 * Provision - AddSetInfo
 */
internal class AddSetInfo : Provision() {

    /**
     * Reading it before toResponse has run throws UninitializedPropertyAccessException.
     */
    lateinit var response: AddSetInfoResponse

    class AddSetInfoResponse(coreResponse: Response) : ProvisionResponse(coreResponse)

    override fun toCoreRequest(): Request {
        /**
         * The URL is assigned before delegating to the Provision parent's toCoreRequest, whose
         * result is returned unchanged.
         */
        coreRequest.url = UrlManager.Provision.addSetInfo
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AddSetInfoResponse(coreResponse)
    }

    init {
        put(jsonBody, HiveKeys.KEY_appid)
        put(jsonBody, HiveKeys.KEY_country)
        put(jsonBody, HiveKeys.KEY_language)
        put(jsonBody, HiveKeys.KEY_game_language)
        put(jsonBody, HiveKeys.KEY_did)
        put(jsonBody, HiveKeys.KEY_hive_country)
        put(jsonBody, HiveKeys.KEY_player_id)
        put(jsonBody, HiveKeys.KEY_server_id)
        put(jsonBody, HiveKeys.KEY_sdk_version)
        put(jsonBody, HiveKeys.KEY_agreement)
        put(jsonBody, HiveKeys.KEY_device)
        put(jsonBody, HiveKeys.KEY_download)
        put(jsonBody, HiveKeys.KEY_hive_certification_key)
    }
}
