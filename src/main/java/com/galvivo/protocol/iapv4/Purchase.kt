/*
 * Builds the IAP v4 purchase call: receipt, price, currency, request type, request time and
 * purchase vid join the shared IapV4 fields and go to the purchase URL. PurchaseResponse adds the
 * iap_payload text, read only when the base parse found result 0.
 */
package com.galvivo.protocol.iapv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class Purchase: IapV4() {

    lateinit var response: PurchaseResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_hiveiap_receipt)
        jsonBody.put(HiveKeys.KEY_price)
        jsonBody.put(HiveKeys.KEY_currency)
        jsonBody.put(HiveKeys.KEY_request_type)
        jsonBody.put(HiveKeys.KEY_request_time_ms)
        jsonBody.put(HiveKeys.KEY_purchase_vid)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.IapV4.purchase
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = PurchaseResponse(coreResponse)
    }

    class PurchaseResponse(coreResponse: Response) : IapV4Response(coreResponse) {
        var iapPayload: String = ""
        init {

            // The superclass init has already run, so isSuccess reflects the parsed result; on any
            // other result iapPayload stays empty.
            if (isSuccess) {
                try {
                    iapPayload = contentJSONObject.optString("iap_payload")
                } catch (e: Throwable) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    // Resetting to -1 makes isSuccess false even though the server sent 0.
                    iapV4Result = -1
                    iapV4ResultMsg = "[Exception] $e"
                }
            }
        }
    }
}
