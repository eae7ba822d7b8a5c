/*
 * Asks the provision server whether remote logging is enabled for this token and device, and reads
 * the answer from the decrypted reply. The response's verify and remainMinutes stay false and 0
 * unless result_code was 0 and a data object was present.
 */
package com.galvivo.protocol.provision

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class VerifyRemoteLogging : Provision() {
    class VerifyRemoteLoggingResponse(coreResponse: Response): ProvisionResponse(coreResponse) {
        /**
         * optBoolean gives false when verify is missing or not boolean-like.
         */
        var verify: Boolean = false
        /**
         * optInt gives 0 when remain_minutes is missing or not numeric.
         */
        var remainMinutes: Int = 0

        init {
            if (this.isSuccess) {
                try {
                    val data = this.contentJSONObject.optJSONObject("data")
                    data?.let {
                        this.verify = it.optBoolean("verify")
                        this.remainMinutes = it.optInt("remain_minutes")
                    }
                }  catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    // Forcing -1 makes isSuccess false for callers even though the server reported
                    // success.
                    this.resultCode = -1
                    this.resultMsg = "[Exception] $e"
                }
            }
        }
    }


    lateinit var response: VerifyRemoteLoggingResponse
        private set


    init {
        put(jsonBody, HiveKeys.KEY_appid)
        put(jsonBody, HiveKeys.KEY_token)
        put(jsonBody, HiveKeys.KEY_did)
        put(jsonBody, HiveKeys.KEY_hive_certification_key)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Provision.verifyRemoteLogging

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        this.response = VerifyRemoteLoggingResponse(coreResponse)
    }
}
