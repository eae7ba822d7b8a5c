/*
 * Builds the badge request for the Mercury endpoint. The constructor registers twelve HiveKeys
 * fields on jsonBody. toCoreRequest points coreRequest at UrlManager.Mercury.badge before the base
 * class encodes the body, and toResponse wraps the reply in a BadgeResponse.
 */
package com.galvivo.protocol.mercury

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class Badge : Mercury() {

    /**
     * Only toResponse assigns this, and because it is lateinit, reading it before that call
     * throws.
     */
    lateinit var response: BadgeResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_mac)
        jsonBody.put(HiveKeys.KEY_vid)
        jsonBody.put(HiveKeys.KEY_uid)
        jsonBody.put(HiveKeys.KEY_lan)
        jsonBody.put(HiveKeys.KEY_con)
        jsonBody.put(HiveKeys.KEY_devicetype)
        jsonBody.put(HiveKeys.KEY_appver)
        jsonBody.put(HiveKeys.KEY_osver)
        jsonBody.put(HiveKeys.KEY_libver)
        jsonBody.put(HiveKeys.KEY_showtype)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Mercury.badge
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = BadgeResponse(coreResponse)
    }

    class BadgeResponse(coreResponse: Response) : MercuryResponse(coreResponse)
}
