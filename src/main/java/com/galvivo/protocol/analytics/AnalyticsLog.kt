package com.galvivo.protocol.analytics

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse
import com.galvivo.protocol.UrlManager

/** sends queued analytics logs (the sender's header fields and logBody) to the analytics server */
class AnalyticsLog : ProtocolRequest() {
    lateinit var response: ProtocolResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Analytics.analyticsLog
        coreRequest.method = Request.MethodType.POST
        coreRequest.contentType = Request.ContentType.JSON
        coreRequest.body = jsonBody.toString().toByteArray()
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = ProtocolResponse(coreResponse)
    }
}
