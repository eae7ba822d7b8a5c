/*
 * Builds the IAP v4 post-purchase call: receipt, price, currency, request time and purchase vid
 * join the shared IapV4 fields and go to the postPurchase URL.
 */
package com.galvivo.protocol.iapv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class PostPurchase: IapV4() {

    lateinit var response: PostPurchaseResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_hiveiap_receipt)
        jsonBody.put(HiveKeys.KEY_price)
        jsonBody.put(HiveKeys.KEY_currency)
        jsonBody.put(HiveKeys.KEY_request_time_ms)
        jsonBody.put(HiveKeys.KEY_purchase_vid)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.IapV4.postPurchase
        return super.toCoreRequest()
    }

    /**
     * Calls the empty base first, then stores a PostPurchaseResponse whose isSuccess depends on
     * the parsed result code.
     */
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = PostPurchaseResponse(coreResponse)
    }

    class PostPurchaseResponse(coreResponse: Response) : IapV4Response(coreResponse)
}
