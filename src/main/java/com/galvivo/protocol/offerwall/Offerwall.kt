/*
 * Base for the offerwall requests. toCoreRequest lets putCI add to jsonBody, serializes jsonBody
 * into the request body and hands off to ProtocolRequest. OfferwallResponse reads an error code
 * and a message from a successful reply. Subclasses add their keys, set the URL and then call
 * these methods through super.
 */
package com.galvivo.protocol.offerwall

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse

open class Offerwall() : ProtocolRequest() {
    internal override fun toCoreRequest(): Request {
        // putCI must run before serialization, or whatever it adds would never reach the body
        // bytes.
        jsonBody.putCI()
        coreRequest.body = jsonBody.toString().toByteArray()
        return super.toCoreRequest()
    }
    
    /**
     * Does nothing here. Subclasses call it and then build their own response object.
     */
    internal override fun toResponse(coreResponse: Response) {
    }
    
    open class OfferwallResponse internal constructor(coreResponse: Response)
        : ProtocolResponse(coreResponse) {
        /**
         * Stays -1 when the transport failed or parsing threw, so isSuccess is true only for an
         * explicit error of 0.
         */
        var error = -1
        var errormsg: String? = null
        
        override val isSuccess: Boolean
            get() = error == 0
        
        init {
            try {
                if (coreResponse.isSuccess) {
                    // getInt throws if error is absent or not an integer. The catch then turns
                    // that into -1 with an "[Exception]" message.
                    error = contentJSONObject.getInt("error")
                    errormsg = contentJSONObject.optString("errormsg")
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                error = -1
                errormsg = "[Exception] " + e.message
            }
        }
    }
}
