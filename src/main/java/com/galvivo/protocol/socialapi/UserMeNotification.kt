/*
 * Sends a social API request to the userMeNotifications URL, with HiveKeys.KEY_uid_list put into
 * the JSON body at construction. The reply is wrapped in a response type that adds nothing to the
 * base parsing.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class UserMeNotification : SocialApi() {
    init {
        jsonBody.put(HiveKeys.KEY_uid_list)
    }


    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.userMeNotifications
        return super.toCoreRequest()
    }

    /**
     * Set by toResponse, so read it only after that has run.
     */
    lateinit var response: UserMeNotificationResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = UserMeNotificationResponse(coreResponse)
    }

    class UserMeNotificationResponse(coreResponse: Response) : SocialApiResponse(coreResponse)
}
