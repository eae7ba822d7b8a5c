package com.galvivo.protocol.pushv4

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

/** the player's push consent the push server keeps (data: agree_notice, agree_night) */
class AgreementInfo : PushV4() {
    lateinit var response: PushV4Response
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PushV4.agreementInfo
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = PushV4Response(coreResponse)
    }
}
