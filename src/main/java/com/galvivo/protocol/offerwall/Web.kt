/*
 * Builds the offerwall web request. At construction, twenty oq keys, including the path, mcc, mnc,
 * eventID, asset and result keys, are passed to put with jsonBody. toCoreRequest sets
 * UrlManager.Offerwall.web before Offerwall appends the putCI data and serializes the body, and
 * toResponse then stores a WebResponse. Callers follow the same order: build, send, let toResponse
 * run, then read response.
 */
package com.galvivo.protocol.offerwall

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class Web() : Offerwall() {
    init {
        put(jsonBody, HiveKeys.KEY_oq_appid)
        put(jsonBody, HiveKeys.KEY_oq_did)
        put(jsonBody, HiveKeys.KEY_oq_uid)
        put(jsonBody, HiveKeys.KEY_oq_vid)
        put(jsonBody, HiveKeys.KEY_oq_mac)
        put(jsonBody, HiveKeys.KEY_oq_devicetype)
        put(jsonBody, HiveKeys.KEY_oq_lan)
        put(jsonBody, HiveKeys.KEY_oq_con)
        put(jsonBody, HiveKeys.KEY_oq_osver)
        put(jsonBody, HiveKeys.KEY_oq_libver)
        put(jsonBody, HiveKeys.KEY_oq_appver)
        put(jsonBody, HiveKeys.KEY_oq_appvercode)
        put(jsonBody, HiveKeys.KEY_oq_addionalInfo)
        put(jsonBody, HiveKeys.KEY_oq_path)
        put(jsonBody, HiveKeys.KEY_oq_mcc)
        put(jsonBody, HiveKeys.KEY_oq_mnc)
        put(jsonBody, HiveKeys.KEY_oq_eventID)
        put(jsonBody, HiveKeys.KEY_oq_assetcode)
        put(jsonBody, HiveKeys.KEY_oq_assetamount)
        put(jsonBody, HiveKeys.KEY_oq_result)
    }
    
    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Offerwall.web
        return super.toCoreRequest()
    }
    
    internal override fun toResponse(coreResponse: Response) {
        // The base toResponse does nothing, so success is decided by WebResponse alone, from its
        // error field.
        super.toResponse(coreResponse)
        response = WebResponse(coreResponse)
    }
    
    /**
     * Has a private setter, so only toResponse assigns it, and reading it before then throws.
     */
    lateinit var response: WebResponse
        private set
    
    class WebResponse internal constructor(coreResponse: Response)
        : OfferwallResponse(coreResponse)
}
