/*
 * Requests a guest login with country, language and any current vid and session key, and reads the
 * guest vid, session key and authorization code from the reply. This class only chooses the
 * endpoint. LoginCenter signs and encrypts the body, and decrypts and checks the reply before
 * GuestLoginResponse reads its fields.
 */
package com.galvivo.protocol.logincenter

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class GuestLogin : LoginCenter() {
    lateinit var response: GuestLoginResponse
        private set

    init {
        this.jsonBody.put(HiveKeys.KEY_country)
        this.jsonBody.put(HiveKeys.KEY_language)
        this.jsonBody.put(HiveKeys.KEY_vid)
        this.jsonBody.put(HiveKeys.KEY_sessionkey)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.LoginCenter.guestLogin

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        response = GuestLoginResponse(coreResponse)
    }

    class GuestLoginResponse constructor(coreResponse: Response) : LoginCenterResponse(coreResponse) {
        var guestVid = ""
        var guestSessionkey = ""
        var authorizationCode = ""

        init {
            // Unlike GetVid, these fields are read whether or not errno marks success; with
            // org.json, optString yields an empty string for a missing key.
            try {
                guestVid = this.contentJSONObject.optString("vid")
                guestSessionkey = this.contentJSONObject.optString("sessionkey")
                authorizationCode = this.contentJSONObject.optString("authorization_code")
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)

                // A parse failure forces errno to -1, so isSuccess reports failure and error
                // carries the exception text.
                errno = -1
                error = "[Exception] $e"
            }
        }
    }
}
