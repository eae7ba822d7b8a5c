package com.galvivo.protocol.promotionv2

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse

/**
 * Base of the promotion server's (v2) requests: a JSON body with the common client information.
 * The server answers result_code 200 when it did the job.
 */
open class PromotionV2 : ProtocolRequest() {

    override fun toCoreRequest(): Request {
        jsonBody.putCI()
        coreRequest.contentType = Request.ContentType.JSON
        coreRequest.body = jsonBody.toString().toByteArray()
        return super.toCoreRequest()
    }

    open class PromotionV2Response(coreResponse: Response) : ProtocolResponse(coreResponse) {
        var resultCode = -1
        var resultMessage = ""

        override val isSuccess: Boolean get() = super.isSuccess && resultCode == 200

        init {
            if (coreResponse.isSuccess) {
                try {
                    resultCode = contentJSONObject.getInt("result_code")
                    resultMessage = contentJSONObject.optString("result_message")
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultMessage = "[Exception] ${e.message}"
                }
            }
        }

        override fun toString(): String = "PromotionV2Response(resultCode=$resultCode, resultMessage=$resultMessage, result=$result)"
    }
}
