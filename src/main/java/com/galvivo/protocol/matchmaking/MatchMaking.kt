/*
 * Base for matchmaking calls: subclasses set the URL and method, then call this toCoreRequest,
 * which adds the shared JSON body before handing off to ProtocolRequest. MatchMakingResponse turns
 * the raw reply into a code, a message and optional data, and each subclass response inherits that
 * parsing.
 */
package com.galvivo.protocol.matchmaking

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse
import org.json.JSONObject

open class MatchMaking : ProtocolRequest() {
    /**
     * 比赛id
     */
    var matchId = 0

    override fun toCoreRequest(): Request {
        coreRequest.contentType = Request.ContentType.JSON
        // The body is serialized only after this call, so whatever it adds is sent.
        jsonBody.putCI()
        coreRequest.body = jsonBody.toString().toByteArray()
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {

    }

    open class MatchMakingResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {
        /**
         * 返回码，0代表成功，其他都代表失败
         */
        var msgCode = -1
        /**
         * 返回码描述（比如：返回码不为0时的错误描述）
         */
        var msg = ""
        /**
         * 返回结果数据
         */
        var data: JSONObject? = null

        /**
         * 返回是否代表成功
         */
        override val isSuccess
            get() = msgCode == 0

        init {
            try {
                if (coreResponse.isSuccess) {
                    msgCode = 0
                    msg = "success"
                    data = contentJSONObject
                } else {
                    // A failed reply such as {"code":3001,"reason":"busy"} gives msgCode 3001 and
                    // msg "busy"; missing fields fall back to -1 and "failed".
                    msgCode = contentJSONObject.optInt("code", -1)
                    msg = contentJSONObject.optString("reason", "failed")
                }
            } catch (ex: Exception) {
                // Any exception while reading contentJSONObject resets the code to -1, so
                // isSuccess is false.
                Logger.protocolLog(ex.toString(), Logger.LogType.Warning)
                msgCode = -1
                msg = "[Exception] $ex"
            }
        }
    }
}
