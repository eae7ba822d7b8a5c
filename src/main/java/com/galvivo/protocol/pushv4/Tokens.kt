package com.galvivo.protocol.pushv4

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

/** registers the device's push token and the player's consent with the push server */
class Tokens : PushV4() {
    lateinit var response: PushV4Response
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PushV4.tokens
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = PushV4Response(coreResponse)
    }
}
