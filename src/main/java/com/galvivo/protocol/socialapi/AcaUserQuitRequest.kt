/*
 * Sends the user-quit request to its UrlManager endpoint. The reply is parsed by SocialApiResponse
 * and then tagged with a type before it is exposed as response.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

internal class AcaUserQuitRequest: SocialApi() {
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.acaUserQuitRequest
        return super.toCoreRequest()
    }

    lateinit var response: AcaUserQuitRequestResponse
        private set
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AcaUserQuitRequestResponse(coreResponse)
    }

    internal class AcaUserQuitRequestResponse(coreResponse: Response): SocialApiResponse(coreResponse) {
        init {
            try {
                // Runs after the base class has parsed the reply and replaces any existing "type"
                // key with "user/delete". A failure here is only logged, and the response stays as
                // parsed.
                contentJSONObject.put("type", "user/delete")
            } catch (e: Exception) {
                Logger.protocolLog("$e", Logger.LogType.Warning)
            }
        }
    }
}
