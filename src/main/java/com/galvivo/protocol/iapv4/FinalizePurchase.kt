/*
 * Builds the IAP v4 finalize-purchase call: the shared IapV4 fields plus receipt and sandbox keys
 * go to the finalizePurchase URL, and toResponse wraps the reply in a FinalizePurchaseResponse
 * with only the base fields.
 */
package com.galvivo.protocol.iapv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class FinalizePurchase: IapV4() {

    /**
     * Set only by toResponse; reading it before that throws.
     */
    lateinit var response: FinalizePurchaseResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_hiveiap_receipt)
        jsonBody.put(HiveKeys.KEY_is_sandbox)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.IapV4.finalizePurchase
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = FinalizePurchaseResponse(coreResponse)
    }

    class FinalizePurchaseResponse(coreResponse: Response) : IapV4Response(coreResponse)
}
