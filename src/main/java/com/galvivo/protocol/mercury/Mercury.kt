/*
 * Base for the Mercury calls. Subclasses register body keys in their init blocks and set
 * coreRequest.url, then call this toCoreRequest, which adds the putCI fields and encodes jsonBody
 * as the request body. MercuryResponse parses replies and treats error 0 as success, while
 * PromotionV1Response treats result_code 200 as success.
 */
package com.galvivo.protocol.mercury

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse

open class Mercury : ProtocolRequest() {


    override fun toCoreRequest(): Request {
        // This must run before toString so that the putCI fields are included in the encoded
        // bytes.
        jsonBody.putCI()
        coreRequest.body = jsonBody.toString().toByteArray()
        return super.toCoreRequest()
    }

    /**
     * This is left empty; each subclass calls it and then builds its own typed response.
     */
    override fun toResponse(coreResponse: Response) {
    }

    open class MercuryResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {

        var error = -1
        var errormsg: String? = null

        /**
         * A failed transport leaves error at -1. A missing or non-integer error field jumps to the
         * catch, which also sets error to -1 and stores the exception text.
         */
        init {
            try {
                if (coreResponse.isSuccess) {
                    error = contentJSONObject.getInt("error")
                    errormsg = contentJSONObject.optString("errormsg")
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                error = -1
                errormsg = "[Exception] ${e.message}"
            }
        }

        /**
         * Elvis binds tighter than ==, so this reads as (error ?: -1) == 0; an error of 5 or the
         * default -1 gives false.
         */
        override val isSuccess get() = error ?: -1 == 0

    }

    open class PromotionV1Response(coreResponse: Response) : ProtocolResponse(coreResponse) {

        var result_code = -1
        var result_message: String? = null

        init {
            try {
                if (coreResponse.isSuccess) {
                    result_code = contentJSONObject.getInt("result_code")
                    result_message = contentJSONObject.optString("result_message")
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                result_code = -1
                result_message = "[Exception] ${e.message}"
            }
        }

        override val isSuccess get() = result_code ?: -1 == 200

    }
}
