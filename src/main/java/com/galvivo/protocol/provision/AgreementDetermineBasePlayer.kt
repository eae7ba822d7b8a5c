/*
 * Provision request to the agreement-determine-base-player endpoint, sending app, player, device,
 * agreement and certification keys.
 */
package com.galvivo.protocol.provision

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

/**
 * Provision - AgreementDetermineBasePlayer
 */
internal class AgreementDetermineBasePlayer : Provision() {

    lateinit var response: AgreementDetermineBasePlayerResponse

    /**
     * Extends the open GetAgreementResponse, so this reply gets the same parsing of hive_country,
     * the agreement array with its terms review URL, and maintenance data.
     */
    class AgreementDetermineBasePlayerResponse(coreResponse: Response) :
        GetAgreement.GetAgreementResponse(coreResponse)

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Provision.agreementDetermineBasePlayer
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AgreementDetermineBasePlayerResponse(coreResponse)
    }

    /**
     * Runs at construction, so the keys are set before toCoreRequest.
     */
    init {
        put(jsonBody, HiveKeys.KEY_appid)
        put(jsonBody, HiveKeys.KEY_player_id)
        put(jsonBody, HiveKeys.KEY_did)
        put(jsonBody, HiveKeys.KEY_agreement)
        put(jsonBody, HiveKeys.KEY_hive_certification_key)
    }
}
