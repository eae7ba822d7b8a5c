/*
 * Requests the message notification count from the social friend endpoint and turns the reply into
 * a number. toCoreRequest sets the URL before the base class builds the body and headers.
 * toResponse must run before response is read, because that lateinit property is only assigned
 * there.
 */
package com.galvivo.protocol.socialfriendapi

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class MessageNotiCount : SocialFriendApi() {
    lateinit var response: MessageNotiCountResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialFriendApi.messageNotiCount
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = MessageNotiCountResponse(coreResponse)
    }

    class MessageNotiCountResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse) {
        var messageCount = 0

        init {
            if (isSuccess) {
                try {
                    val dataObject = contentJSONObject.optJSONObject("data")

                    // A missing data object or messages_count key leaves the count at 0.
                    messageCount = dataObject?.optInt("messages_count") ?: 0

                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    errorCode = -1
                    errorMsg = "[Exception] $e"
                }
            }
        }
    }
}
