/*
 * Builds the IAP v4 product call: the market product list key joins the shared IapV4 fields, the
 * request goes to the product URL, and the reply is a ProductResponse with only the base fields.
 */
package com.galvivo.protocol.iapv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class Product: IapV4() {

    lateinit var response: ProductResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_market_product_list)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.IapV4.product
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = ProductResponse(coreResponse)
    }

    class ProductResponse(coreResponse: Response) : IapV4Response(coreResponse)
}
