/*
 * Sends the guest login request and keeps the reply. On success, the parsed reply JSON is retagged
 * with type "guest/auth" and exposed as jsonResponseData, and its authorization_code is copied out
 * for later use.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

internal class GuestLogin: SocialApi() {
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.guestLogin
        return super.toCoreRequest()
    }

    lateinit var response: GuestLoginResponse
        private set
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GuestLoginResponse(coreResponse)
    }

    internal class GuestLoginResponse(coreResponse: Response): SocialApiResponse(coreResponse) {
        var jsonResponseData: JSONObject = JSONObject()
        var authorizationCode: String = ""

        init {
            if(isSuccess) {
                try {
                    // This mutates contentJSONObject itself, so both names refer to the retagged
                    // object.
                    jsonResponseData = contentJSONObject.apply {
                        remove("type")
                        put("type", "guest/auth")
                    }

                    // optString returns "" when authorization_code is absent, and that case leaves
                    // errorCode unchanged.
                    authorizationCode = jsonResponseData.optString("authorization_code")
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
