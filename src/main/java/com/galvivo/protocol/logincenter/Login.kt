/*
 * Sends an account login carrying platform, uid and token on top of the guest fields, and exposes
 * the resulting vid, session key, authorization code and url. As with the other login-center
 * calls, the endpoint is set here and LoginCenter handles the body hash, AES encryption and reply
 * checks. toResponse must run before response is read.
 */
package com.galvivo.protocol.logincenter

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class Login : LoginCenter() {
    lateinit var response: LoginResponse
        private set

    init {
        this.jsonBody.put(HiveKeys.KEY_country)
        this.jsonBody.put(HiveKeys.KEY_language)
        this.jsonBody.put(HiveKeys.KEY_vid)
        this.jsonBody.put(HiveKeys.KEY_sessionkey)
        this.jsonBody.put(HiveKeys.KEY_platform)
        this.jsonBody.put(HiveKeys.KEY_uid)
        this.jsonBody.put(HiveKeys.KEY_token)
    }

    override fun toCoreRequest(): Request {
        // The URL is set before delegating, so LoginCenter.toCoreRequest receives the fully
        // configured request.
        coreRequest.url = UrlManager.LoginCenter.login

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        response = LoginResponse(coreResponse)
    }

    class LoginResponse constructor(coreResponse: Response) : LoginCenterResponse(coreResponse) {
        var accountVid = ""
        var accountSessionkey = ""
        var authorizationCode = ""
        var url = ""

        init {
            try {
                accountVid = this.contentJSONObject.optString("vid")
                accountSessionkey = this.contentJSONObject.optString("sessionkey")
                authorizationCode = this.contentJSONObject.optString("authorization_code")
                url = this.contentJSONObject.optString("url")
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
