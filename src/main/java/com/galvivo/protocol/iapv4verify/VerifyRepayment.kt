package com.galvivo.protocol.iapv4verify

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

/**
 * Repayment of a refunded purchase: the receipt of the new purchase, checked against the refund.
 */
class VerifyRepayment : IapV4Verify() {

    lateinit var response: VerifyRepaymentResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_price)
        jsonBody.put(HiveKeys.KEY_currency)
        jsonBody.put(HiveKeys.KEY_market_pid)
        jsonBody.put(HiveKeys.KEY_hiveiap_receipt)
        jsonBody.put(HiveKeys.KEY_receipt_level)
        jsonBody.put(HiveKeys.KEY_request_type)
        jsonBody.put(HiveKeys.KEY_refund_idx)
        jsonBody.put(HiveKeys.KEY_request_time_ms)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.IapV4Verify.verifyRepayment
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = VerifyRepaymentResponse(coreResponse)
    }

    class VerifyRepaymentResponse(coreResponse: Response) : IapV4VerifyResponse(coreResponse)
}
