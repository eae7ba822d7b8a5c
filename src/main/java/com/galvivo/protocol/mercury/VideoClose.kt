/*
 * Builds the video-close request from seventeen mq_-prefixed keys: the review keys without orient,
 * plus imei, pid, the video-close type, message and runtime. These are registered on jsonBody at
 * construction. The URL is set to UrlManager.Mercury.videoClose before the base class encodes the
 * body.
 */
package com.galvivo.protocol.mercury

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class VideoClose : Mercury() {

    lateinit var response: VideoCloseResponse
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
        jsonBody.put(HiveKeys.KEY_mq_imei)
        jsonBody.put(HiveKeys.KEY_mq_pid)
        jsonBody.put(HiveKeys.KEY_mq_type_video_close)
        jsonBody.put(HiveKeys.KEY_mq_message)
        jsonBody.put(HiveKeys.KEY_mq_runtime)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Mercury.videoClose
        return super.toCoreRequest()
    }

    /**
     * The reply is parsed into VideoCloseResponse after the empty base call, and its isSuccess is
     * true only when the error field is 0.
     */
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = VideoCloseResponse(coreResponse)
    }

    class VideoCloseResponse(coreResponse: Response) : MercuryResponse(coreResponse)
}
