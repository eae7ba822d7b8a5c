package com.galvivo.protocol.iapv4

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class Signature: IapV4() {

    lateinit var response: SignatureResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.IapV4.signature
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = SignatureResponse(coreResponse)
    }

    class SignatureResponse(coreResponse: Response) : IapV4Response(coreResponse)
}
