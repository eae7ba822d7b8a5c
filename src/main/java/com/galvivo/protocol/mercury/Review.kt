/*
 * Builds the review request from thirteen mq_-prefixed keys, including appvercode and orient,
 * which are registered on jsonBody at construction. toCoreRequest must set
 * UrlManager.Mercury.review before delegating, because Mercury.toCoreRequest encodes the body and
 * passes coreRequest on to ProtocolRequest. toResponse then fills response.
 */
package com.galvivo.protocol.mercury

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class Review : Mercury() {

    /**
     * This is lateinit with a private setter, so only toResponse assigns it, and reading it before
     * that throws.
     */
    lateinit var response: ReviewResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_mq_appid)
        jsonBody.put(HiveKeys.KEY_mq_did)
        jsonBody.put(HiveKeys.KEY_mq_mac)
        jsonBody.put(HiveKeys.KEY_mq_vid)
        jsonBody.put(HiveKeys.KEY_mq_uid)
        jsonBody.put(HiveKeys.KEY_mq_lan)
        jsonBody.put(HiveKeys.KEY_mq_con)
        jsonBody.put(HiveKeys.KEY_mq_devicetype)
        jsonBody.put(HiveKeys.KEY_mq_appver)
        jsonBody.put(HiveKeys.KEY_mq_appvercode)
        jsonBody.put(HiveKeys.KEY_mq_osver)
        jsonBody.put(HiveKeys.KEY_mq_libver)
        jsonBody.put(HiveKeys.KEY_mq_orient)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Mercury.review
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = ReviewResponse(coreResponse)
    }

    class ReviewResponse(coreResponse: Response) : MercuryResponse(coreResponse)
}
