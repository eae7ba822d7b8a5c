/*
 * Builds the init request from the twelve device and app keys used by the badge call, plus
 * advertising id, ad-tracking flag, width, height, act and additionalInfo. All eighteen are
 * registered on jsonBody at construction. toCoreRequest sets UrlManager.Mercury.init first,
 * because Mercury.toCoreRequest then encodes the body and passes it on to ProtocolRequest.
 */
package com.galvivo.protocol.mercury

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class Init : Mercury() {

    lateinit var response: InitResponse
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
        jsonBody.put(HiveKeys.KEY_advertising_id)
        jsonBody.put(HiveKeys.KEY_is_limit_ad_tracking)
        jsonBody.put(HiveKeys.KEY_width)
        jsonBody.put(HiveKeys.KEY_height)
        jsonBody.put(HiveKeys.KEY_act)
        jsonBody.put(HiveKeys.KEY_additionalInfo)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Mercury.init
        return super.toCoreRequest()
    }

    /**
     * The base call does nothing, and the InitResponse constructor reads error and errormsg, so
     * response exists only after this runs.
     */
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = InitResponse(coreResponse)
    }

    class InitResponse(coreResponse: Response) : MercuryResponse(coreResponse)

}
