/*
 * Sends a message to a friend through the social friend API and reads back the result flags. The
 * init block registers six HiveKeys entries on jsonBody through the core put extension. After this
 * class sets the URL, the base toCoreRequest serializes that body. toResponse then builds
 * MessageWriteResponse, which reads its fields only when the server's error_code was 0.
 */
package com.galvivo.protocol.socialfriendapi

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

/**
 * @suppress
 */
class MessageWrite : SocialFriendApi() {
    lateinit var response: MessageWriteResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_uid)
        jsonBody.put(HiveKeys.KEY_text)
        jsonBody.put(HiveKeys.KEY_picture)
        jsonBody.put(HiveKeys.KEY_thumbnail)
        jsonBody.put(HiveKeys.KEY_push)
        jsonBody.put(HiveKeys.KEY_invite)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialFriendApi.messageWrite
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = MessageWriteResponse(coreResponse)
    }

    class MessageWriteResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse) {
        var uid = ""
        var fbid = ""
        var pushResult = false
        var inviteResult = false

        /**
         * This runs after the base constructor, so isSuccess already reflects error_code. On
         * failure every field keeps its default: empty strings and false.
         */
        init {
            if (isSuccess) {
                try {
                    uid = contentJSONObject.optString("uid")
                    fbid = contentJSONObject.optString("fbid")
                    pushResult = contentJSONObject.optBoolean("push_result")
                    inviteResult = contentJSONObject.optBoolean("invite_result")

                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    errorCode = -1
                    errorMsg = "[Exception] $e"
                }
            }
        }
    }
}
