package com.galvivo.protocol.pushv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

/** the game's Firebase project (sender id, api key, project and application ids) */
class FcmInfo : PushV4() {
    lateinit var response: FcmInfoResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_appid)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PushV4.fcmInfo
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = FcmInfoResponse(coreResponse)
    }

    class FcmInfoResponse(coreResponse: Response) : PushV4Response(coreResponse) {
        val senderId: String get() = data.optString("sender_id")
        val apiKey: String get() = data.optString("api_key")
        val projectId: String get() = data.optString("project_id")
        val applicationId: String get() = data.optString("application_id")
        val isEmptySenderId: Boolean get() = senderId.isBlank()
        val isInvalidFcmInfo: Boolean get() = apiKey.isBlank() || projectId.isBlank() || applicationId.isBlank()
    }
}
