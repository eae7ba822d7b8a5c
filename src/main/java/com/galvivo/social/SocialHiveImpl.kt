package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.socialapi.UndefinedRequest
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONObject

/** requests to the Hive social server's paths (protocol.socialapi.UndefinedRequest), as the signed-in player */
object SocialHiveImpl {
    fun asyncRequest(path: String, params: JSONObject, listener: SocialHive.AsyncRequestListener) {
        Protocol { UndefinedRequest().also { it.subPath = path } }.apply {
            setOauthToken(HiveLifecycle.account.oauthToken)
            setParam("vid", HiveLifecycle.account.vid)
            params.keys().forEach { setParam(it, params.opt(it)) }
        }.request { request ->
            val response = request.response
            listener.onComplete(
                if (response.isSuccess) ResultAPI() else ResultAPI(-8, ResultAPI.Code.SocialHIVESocialRequestError, "[${response.errorCode}] ${response.errorMsg}"),
                response.contentJSONObject.takeIf { response.isSuccess }
            )
        }
    }
}
