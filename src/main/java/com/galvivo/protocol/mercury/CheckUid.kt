/*
 * Sends the uid and hash pair to UrlManager.Mercury.checkUid and exposes the parsed
 * CheckUidResponse once toResponse has run. The URL is set before the base toCoreRequest encodes
 * jsonBody.
 */
package com.galvivo.protocol.mercury

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class CheckUid : Mercury() {

    /**
     * This is lateinit, so reading it before toResponse throws.
     */
    lateinit var response: CheckUidResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_uid)
        jsonBody.put(HiveKeys.KEY_hash)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Mercury.checkUid
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = CheckUidResponse(coreResponse)
    }

    class CheckUidResponse(coreResponse: Response) : MercuryResponse(coreResponse)

}
