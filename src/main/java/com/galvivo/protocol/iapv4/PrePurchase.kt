/*
 * Builds the IAP v4 pre-purchase call, which sends no receipt: price, currency, market product id
 * and request time join the shared IapV4 fields and go to the prePurchase URL.
 */
package com.galvivo.protocol.iapv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class PrePurchase: IapV4() {

    lateinit var response: PrePurchaseResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_price)
        jsonBody.put(HiveKeys.KEY_currency)
        jsonBody.put(HiveKeys.KEY_market_pid)
        jsonBody.put(HiveKeys.KEY_request_time_ms)
    }

    /**
     * Set before super, which serializes the body and passes it on.
     */
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.IapV4.prePurchase
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = PrePurchaseResponse(coreResponse)
    }

    class PrePurchaseResponse(coreResponse: Response) : IapV4Response(coreResponse)
}
