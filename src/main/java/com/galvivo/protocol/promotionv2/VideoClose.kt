/*
 * Builds the promotion video-close request: the constructor adds the runtime, message and
 * video-close type keys to jsonBody, toCoreRequest targets the video-close URL, and toResponse
 * wraps the reply.
 */
package com.galvivo.protocol.promotionv2

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

internal class VideoClose : PromotionV2() {

    /**
     * Assigned only in toResponse, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var response: VideoCloseResponse

    class VideoCloseResponse(coreResponse: Response) :
        PromotionV2Response(coreResponse)

    init {
        put(jsonBody, HiveKeys.KEY_runtime)
        put(jsonBody, HiveKeys.KEY_message)
        put(jsonBody, HiveKeys.KEY_type_video_close)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.videoClose
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = VideoCloseResponse(coreResponse)
    }
}
