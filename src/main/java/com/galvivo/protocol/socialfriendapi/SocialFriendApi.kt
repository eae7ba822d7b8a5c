/*
 * Supplies the shared request encoding and response parsing for the social friend calls.
 * Subclasses set the URL and then call toCoreRequest here, which adds putCI data to jsonBody and
 * sends it as a plain-text JSON string. Their response types extend SocialFriendApiResponse, which
 * reads the server's error_code and error_msg.
 */
package com.galvivo.protocol.socialfriendapi

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse

/**
 * @suppress
 */
open class SocialFriendApi : ProtocolRequest() {
    override fun toCoreRequest(): Request {
        jsonBody.putCI()

        coreRequest.header.put("Accept", Request.ContentType.JSON.value)
        coreRequest.contentType = Request.ContentType.TEXT_PLAIN
        coreRequest.body = jsonBody.toString().toByteArray()

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {

    }

    open class SocialFriendApiResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {
        var errorCode = -1
        var errorMsg: String = ""


        /**
         * Success means the server's error_code, not the transport status: a delivered response
         * with error_code 3 reports false.
         */
        override val isSuccess: Boolean
            get() {
                return errorCode == 0
            }

        init {

            // getInt is the strict read here; if it throws, the catch puts errorCode back to -1.
            try {
                if (coreResponse.isSuccess) {
                    errorCode = contentJSONObject.getInt("error_code")
                    errorMsg = contentJSONObject.optString("error_msg")
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                errorCode = -1
                errorMsg = "[Exception] $e"
            }
        }
    }
}
