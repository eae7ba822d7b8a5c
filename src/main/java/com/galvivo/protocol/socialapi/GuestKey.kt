/*
 * Fetches a guest key and keeps the reply. After base parsing, the reply JSON is retagged with
 * type "guest/create" and exposed as jsonResponseData. This happens only when the reply carries
 * both public_key and signature.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

internal class GuestKey: SocialApi() {
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.guestKey
        return super.toCoreRequest()
    }

    lateinit var response: GuestKeyResponse
        private set
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GuestKeyResponse(coreResponse)
    }

    internal class GuestKeyResponse(coreResponse: Response): SocialApiResponse(coreResponse) {
        var jsonResponseData: JSONObject = JSONObject()

        init {
            // The gate is the presence of both keys, not isSuccess, so a reply carrying them is
            // retagged whatever its error code. Without them, jsonResponseData stays empty.
            if(contentJSONObject.has("public_key") && contentJSONObject.has("signature")) {
                try {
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
