package com.galvivo.protocol.pushv4

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse
import org.json.JSONObject

/** the push server's requests: a JSON body, answered with result_code, result_msg and data */
open class PushV4 : ProtocolRequest() {
    override fun toCoreRequest(): Request {
        coreRequest.method = Request.MethodType.POST
        coreRequest.contentType = Request.ContentType.JSON
        jsonBody.putCI()
        coreRequest.body = jsonBody.toString().toByteArray()
        return super.toCoreRequest()
    }

    open class PushV4Response(coreResponse: Response) : ProtocolResponse(coreResponse) {
        var resultCode = -1
        var reason = ""
        var data: JSONObject = JSONObject()

        override val isSuccess: Boolean
            get() = resultCode == 0

        init {
            try {
                resultCode = if (coreResponse.isSuccess) contentJSONObject.optInt("result_code", -1) else -1
                reason = contentJSONObject.optString("result_msg", coreResponse.result.message)
                data = contentJSONObject.optJSONObject("data") ?: JSONObject()
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                reason = "[Exception] $e"
            }
        }
    }
}
