/*
 * Sends the notice-popup settle-bill provision request, carrying player, device, server, language
 * and analytics identifiers. It wraps the reply in a response with no fields of its own. Callers
 * read only resultCode and resultMsg, which ProvisionResponse fills after decrypting and verifying
 * the content.
 */
package com.galvivo.protocol.provision

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

internal class NoticePopupSettleBill : Provision() {
    internal class NoticePopupSettleBillResponse(coreResponse: Response): ProvisionResponse(coreResponse) {

    }


    lateinit var response: NoticePopupSettleBillResponse
        private set


    /**
     * These fields go into jsonBody before toCoreRequest serializes, signs and encrypts it.
     */
    init {
        put(jsonBody, HiveKeys.KEY_appid)
        put(jsonBody, HiveKeys.KEY_player_id)
        put(jsonBody, HiveKeys.KEY_did)
        put(jsonBody, HiveKeys.KEY_hive_certification_key)
        put(jsonBody, HiveKeys.KEY_notice_type)
        put(jsonBody, HiveKeys.KEY_sdk_version)
        put(jsonBody, HiveKeys.KEY_interface_version)
        put(jsonBody, HiveKeys.KEY_app_version)
        put(jsonBody, HiveKeys.KEY_app_version_display)
        put(jsonBody, HiveKeys.KEY_server_id)
        put(jsonBody, HiveKeys.KEY_country)
        put(jsonBody, HiveKeys.KEY_game_language)
        put(jsonBody, HiveKeys.KEY_timestamp)
        put(jsonBody, HiveKeys.KEY_timezone_offset)
        put(jsonBody, HiveKeys.KEY_analytics_id)
    }

    override fun toCoreRequest(): Request {
        // Only the URL is set here before the base class signs and encrypts the body.
        coreRequest.url = UrlManager.Provision.noticePopupSettleBill

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        this.response = NoticePopupSettleBillResponse(coreResponse)
    }
}
