/*
 * Sends the current vid and session key to the logout endpoint through LoginCenter's signed,
 * encrypted request path. LogoutResponse adds no fields, so callers rely on the inherited errno,
 * error and isSuccess.
 */
package com.galvivo.protocol.logincenter

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class Logout : LoginCenter() {
    lateinit var response: LogoutResponse
        private set

    init {
        this.jsonBody.put(HiveKeys.KEY_vid)
        this.jsonBody.put(HiveKeys.KEY_sessionkey)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.LoginCenter.logout

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        response = LogoutResponse(coreResponse)
    }

    class LogoutResponse constructor(coreResponse: Response) : LoginCenterResponse(coreResponse)

}
