/*
 * Requests a guest account and retags the reply. The URL is set before the SocialApi base builds
 * the request. When the parsed reply succeeds, its JSON has "type" replaced with "guest/create"
 * and is exposed as jsonResponseData.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

internal class GuestGenerate: SocialApi() {
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.guestGenereate
        return super.toCoreRequest()
    }

    lateinit var response: GuestGeneratedResponse
        private set
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GuestGeneratedResponse(coreResponse)
    }

    internal var tempData: Int = 0
    internal class GuestGeneratedResponse(coreResponse: Response): SocialApiResponse(coreResponse) {
        var jsonResponseData: JSONObject = JSONObject()

        init {
            if(isSuccess) {
                try {
                    // apply changes contentJSONObject in place, and jsonResponseData points to
                    // that same object. On a failed reply it stays the empty JSONObject.
                    jsonResponseData = contentJSONObject.apply {
                        remove("type")
                        put("type", "guest/create")
                    }
                }
                catch (e: Exception) {
                    Logger.protocolLog("$e", Logger.LogType.Warning)
                    errorCode = -1
                    errorMsg = "[Exception] $e"
                }
            }
        }
    }
}
