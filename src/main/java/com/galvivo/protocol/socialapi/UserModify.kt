/*
 * Sends a social API request to the userModify URL, with HiveKeys.KEY_comment put into the JSON
 * body at construction. The reply is wrapped in DeviceUsePgsResponse, which only inherits the
 * SocialApiResponse parsing.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class UserModify : SocialApi() {
    init {
        jsonBody.put(HiveKeys.KEY_comment)
    }


    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.userModify
        return super.toCoreRequest()
    }

    lateinit var response: DeviceUsePgsResponse
        private set

    /**
     * The base class handles the reply before the wrapper is built.
     */
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DeviceUsePgsResponse(coreResponse)
    }

    class DeviceUsePgsResponse(coreResponse: Response) : SocialApiResponse(coreResponse)
}
