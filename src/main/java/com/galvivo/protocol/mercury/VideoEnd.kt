/*
 * Builds one request to the Mercury video-end address. On construction it passes fourteen keys to
 * put with jsonBody. toCoreRequest points coreRequest at UrlManager.Mercury.videoEnd before the
 * base class builds the request, and toResponse wraps the reply in a VideoEndResponse. The caller
 * must let toResponse run before reading response.
 */
package com.galvivo.protocol.mercury

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class VideoEnd() : Mercury() {
    
    /**
     * Per Kotlin's order, this runs after Mercury's initializers, so the inherited jsonBody is
     * already set up when each key is passed to put.
     */
    init {
        put(jsonBody, HiveKeys.KEY_mq_appid)
        put(jsonBody, HiveKeys.KEY_mq_did)
        put(jsonBody, HiveKeys.KEY_mq_mac)
        put(jsonBody, HiveKeys.KEY_mq_vid)
        put(jsonBody, HiveKeys.KEY_mq_uid)
        put(jsonBody, HiveKeys.KEY_mq_lan)
        put(jsonBody, HiveKeys.KEY_mq_con)
        put(jsonBody, HiveKeys.KEY_mq_devicetype)
        put(jsonBody, HiveKeys.KEY_mq_appver)
        put(jsonBody, HiveKeys.KEY_mq_appvercode)
        put(jsonBody, HiveKeys.KEY_mq_osver)
        put(jsonBody, HiveKeys.KEY_mq_libver)
        put(jsonBody, HiveKeys.KEY_mq_imei)
        put(jsonBody, HiveKeys.KEY_mq_pid)
    }
    
    internal override fun toCoreRequest(): Request {
        // The URL is set first so that super.toCoreRequest builds the request with it.
        coreRequest.url = UrlManager.Mercury.videoEnd
        return super.toCoreRequest()
    }
    
    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = VideoEndResponse(coreResponse)
    }
    
    /**
     * Only this class can assign it. Reading it before toResponse has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var response: VideoEndResponse
        private set
    
    class VideoEndResponse internal constructor(coreResponse: Response)
        : MercuryResponse(coreResponse)
}
