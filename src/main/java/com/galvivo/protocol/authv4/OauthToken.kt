/*
 * Builds the AuthV4 request that exchanges client and device identifiers for tokens, and parses
 * the reply into access and refresh tokens. The init block registers the body keys. toCoreRequest
 * points the shared coreRequest at the token endpoint and then lets AuthV4 finish the request.
 * toResponse wraps the reply in OauthTokenResponse.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

class OauthToken : AuthV4() {
    class OauthTokenResponse(coreResponse: Response) : AuthV4Response(coreResponse) {
        var accessToken: String = ""
        var refreshToken: String = ""
        var data: JSONObject? = null

        /**
         * Only a successful reply is parsed, and the tokens come from the nested data object. With
         * no data object, both tokens stay "" and data stays null. A data object without
         * refresh_token gives refreshToken "". Any Throwable makes the reply a failure with
         * resultCode -1.
         */
        init {
            if (isSuccess) {
                try {
                    val d = contentJSONObject.optJSONObject("data")
                    if (d != null) {
                        accessToken = d.optString("access_token")
                        refreshToken = d.optString("refresh_token")
                    }
                    data = d
                } catch (e: Throwable) {
                    Logger.protocolLog("$e", Logger.LogType.Warning)
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }

    lateinit var response: OauthTokenResponse

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_client_id)
        jsonBody.put(HiveKeys.KEY_grant_type)
    }

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.oauthToken
        return super.toCoreRequest()
    }


    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        this.response = OauthTokenResponse(coreResponse)
    }

}
