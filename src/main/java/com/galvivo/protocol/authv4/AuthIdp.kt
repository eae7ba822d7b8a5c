package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys.*
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

/** sign-in with an IdP token the web flow got (Sign in with Apple's page) */
class AuthIdp: AuthV4() {
    lateinit var response: AuthIdpResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.authIdp
        return super.toCoreRequest()
    }

    override fun toResponse(cRes: Response) {
        super.toResponse(cRes)
        response = AuthIdpResponse(cRes)
    }

    init {
        jsonBody.put(KEY_appid)
        jsonBody.put(KEY_did)
        jsonBody.put(KEY_idp_id)
        jsonBody.put(KEY_idp_user_id)
        jsonBody.put(KEY_idp_token)
        jsonBody.put(KEY_player)
    }

    class AuthIdpResponse(cRes: Response) : AuthV4Response(cRes) {
        var data: JSONObject? = null
        init {
            if (isSuccess) {
                try {
                    data = contentJSONObject.optJSONObject("data")
                } catch (e:Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
