/*
 * Request and response pair for the promotion video-end endpoint; unlike VideoClose it adds no
 * body keys itself and only sets the URL and wraps the reply.
 */
package com.galvivo.protocol.promotionv2

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

internal class VideoEnd : PromotionV2() {

    /**
     * Unset until toResponse has run.
     */
    lateinit var response: VideoEndResponse

    class VideoEndResponse(coreResponse: Response) :
        PromotionV2Response(coreResponse)

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.videoEnd
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = VideoEndResponse(coreResponse)
    }
}
