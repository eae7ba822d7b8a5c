/*
 * Builds the offerwall reward request. Construction passes thirteen oq keys to put with jsonBody,
 * among them KEY_oq_advertising_id and KEY_oq_is_limit_ad_tracking. toCoreRequest sets
 * UrlManager.Offerwall.reward as the URL before Offerwall adds the putCI data and serializes the
 * body. toResponse then stores a RewardResponse, whose isSuccess depends on the error field.
 */
package com.galvivo.protocol.offerwall

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class Reward() : Offerwall() {
    init {
        put(jsonBody, HiveKeys.KEY_oq_appid)
        put(jsonBody, HiveKeys.KEY_oq_did)
        put(jsonBody, HiveKeys.KEY_oq_advertising_id)
        put(jsonBody, HiveKeys.KEY_oq_is_limit_ad_tracking)
        put(jsonBody, HiveKeys.KEY_oq_uid)
        put(jsonBody, HiveKeys.KEY_oq_mac)
        put(jsonBody, HiveKeys.KEY_oq_devicetype)
        put(jsonBody, HiveKeys.KEY_oq_lan)
        put(jsonBody, HiveKeys.KEY_oq_con)
        put(jsonBody, HiveKeys.KEY_oq_osver)
        put(jsonBody, HiveKeys.KEY_oq_libver)
        put(jsonBody, HiveKeys.KEY_oq_appver)
        put(jsonBody, HiveKeys.KEY_oq_appvercode)
    }
    
    internal override fun toCoreRequest(): Request {
        // Must come before super.toCoreRequest, which builds the request from coreRequest.
        coreRequest.url = UrlManager.Offerwall.reward
        return super.toCoreRequest()
    }
    
    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = RewardResponse(coreResponse)
    }
    
    /**
     * Unset until toResponse runs. Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var response: RewardResponse
        private set
    
    class RewardResponse internal constructor(coreResponse: Response) : OfferwallResponse(coreResponse)
}
