/*
 * Builds the IAP v4 market call: the Google service availability key joins the shared IapV4
 * fields, the request goes to the market URL, and the reply becomes a MarketResponse holding only
 * the base fields.
 */
package com.galvivo.protocol.iapv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class Market: IapV4() {

    lateinit var response: MarketResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_google_service_available)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.IapV4.market
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = MarketResponse(coreResponse)
    }

    class MarketResponse(coreResponse: Response) : IapV4Response(coreResponse)
}
