package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys.*
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

/** exchanges an IdP's authorization code for its user id and token */
class AuthIdpToken: AuthV4() {
    lateinit var response: AuthIdpTokenResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.authIdpToken
        return super.toCoreRequest()
    }

    override fun toResponse(cRes: Response) {
        super.toResponse(cRes)
        response = AuthIdpTokenResponse(cRes)
    }

    init {
        jsonBody.put(KEY_appid)
        jsonBody.put(KEY_did)
        jsonBody.put(KEY_idp_id)
        jsonBody.put(KEY_idp_code)
        jsonBody.put(KEY_redirect_uri)
    }

    class AuthIdpTokenResponse(cRes: Response) : AuthV4Response(cRes) {
        var idpUserId: String? = null
        var idpToken: String? = null
        init {
            if (isSuccess) {
                try {
                    contentJSONObject.optJSONObject("data")?.apply {
                        idpUserId = optString("idp_user_id")
                        idpToken = optString("idp_token")
                    }
                } catch (e:Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
