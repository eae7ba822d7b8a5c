/*
 * Sends the app id and country to the isGamerId endpoint and reads a signature and a URL from the
 * reply's "data" object. The URL is set when the request is built, and response is available only
 * after toResponse.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys.*
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

class IsGamerId: AuthV4() {
    lateinit var response: IsGamerIdResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.isGamerId
        return super.toCoreRequest()
    }

    override fun toResponse(cRes: Response) {
        super.toResponse(cRes)
        response = IsGamerIdResponse(cRes)
    }

    init {
        jsonBody.put(KEY_appid)
        jsonBody.put(KEY_hive_country)
    }

    class IsGamerIdResponse(cRes: Response) : AuthV4Response(cRes) {
        var signature = ""
        var url = ""
        var data: JSONObject? = null
        init {
            if (isSuccess) {
                try {
                    data = contentJSONObject.optJSONObject("data")
                    // Without a "data" object both fields stay empty, and a missing key also
                    // yields an empty string.
                    data?.apply {
                        signature = optString("signature")
                        url = optString("url")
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
