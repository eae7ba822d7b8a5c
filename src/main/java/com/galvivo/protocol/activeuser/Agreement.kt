package com.galvivo.protocol.activeuser

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

/*******************************************************************************
 * This class is for the term/agreement protocol with hive server.
 ******************************************************************************/

/**
 * This class is for the term/agreement protocol with hive server.
 */
class Agreement: ActiveUser() {
    /**
     * This object is for the term/agreement module response.
     */
    class AgreementResponse: ActiveUserResponse {
        /**
         * Constructor that stores the response and parse the content.
         * @param[coreResponse] The core response that is obtained from core
         * module.
         */
        constructor(coreResponse: Response): super(coreResponse) {
        }
    }

    // This field should store the response.
    lateinit var response: AgreementResponse
        private set

    /**
     * Constructs the agreement request and set required parameters.
     */
    init {
        // Agreement specific parameters
        this.jsonBody.put(HiveKeys.KEY_agreement)
        this.jsonBody.put(HiveKeys.KEY_agreement_ex)
        this.jsonBody.put(HiveKeys.KEY_agreement_version)
        this.jsonBody.put(HiveKeys.KEY_api)
        this.jsonBody.put(HiveKeys.KEY_appid)
        this.jsonBody.put(HiveKeys.KEY_appversion)
        this.jsonBody.put(HiveKeys.KEY_app_version_display)
        this.jsonBody.put(HiveKeys.KEY_country)
        this.jsonBody.put(HiveKeys.KEY_did)
        this.jsonBody.put(HiveKeys.KEY_game_language)
        this.jsonBody.put(HiveKeys.KEY_hive_country)
        this.jsonBody.put(HiveKeys.KEY_language)
        this.jsonBody.put(HiveKeys.KEY_platform)
        this.jsonBody.put(HiveKeys.KEY_server_id)
        this.jsonBody.put(HiveKeys.KEY_timezone)
    }

    /**
     * Convert to core request.
     * @return Core request.
     */
    override internal fun toCoreRequest(): Request {
        // Set the url.
        this.coreRequest.url = UrlManager.ActiveUser.agreement
        // Convert to core request and return.
        return super.toCoreRequest()
    }

    /**
     * Convert to response.
     * @param[coreResponse] Core response.
     */
    override internal fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        this.response = AgreementResponse(coreResponse)
    }
}
