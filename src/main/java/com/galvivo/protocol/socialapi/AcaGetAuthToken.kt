/*
 * Requests an access and refresh token pair and parses the reply. toCoreRequest sets the endpoint
 * URL and then lets the SocialApi base finish the request. toResponse hands the raw reply to the
 * base first and then wraps it in AcaGetAuthTokenResponse, which reads res_code and res_msg, and
 * reads the tokens from res_data only when res_code is 200.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.ProtocolResponse
import com.galvivo.protocol.UrlManager

internal class AcaGetAuthToken: SocialApi() {
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.acaGetAuthToken
        return super.toCoreRequest()
    }

    /**
     * Set only by toResponse, so reading it before a reply has been passed in throws.
     */
    lateinit var response: AcaGetAuthTokenResponse
        private set
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AcaGetAuthTokenResponse(coreResponse)
    }

    internal class AcaGetAuthTokenResponse(coreResponse: Response): ProtocolResponse(coreResponse) {

        var resCode: Int = -1
        var resMsg: String = ""
        var accessToken: String = ""
        var refreshToken: String = ""

        /**
         * Success is judged by res_code alone. A transport success with a res_code other than 200
         * still counts as failure.
         */
        override val isSuccess: Boolean
            get() = resCode == 200

        init {
            if(coreResponse.isSuccess) {
                kotlin.runCatching {
                    resCode = contentJSONObject.getInt("res_code")
                    resMsg = contentJSONObject.optString("res_msg")
                    if(isSuccess) {
                        contentJSONObject.optJSONObject("res_data")?.let {
                            accessToken = it.getString("access_token")
                            refreshToken = it.getString("refresh_token")
                        }
                    }
                }.onFailure {
                    // Any parse error, such as a missing res_code or a missing token key, drops
                    // resCode to -1 so isSuccess turns false. A token assigned before the error
                    // keeps its value.
                    Logger.protocolLog("$it", Logger.LogType.Warning)
                    resCode = -1
                    resMsg = "[Exception] $it"
                }
            }
        }
    }
}
