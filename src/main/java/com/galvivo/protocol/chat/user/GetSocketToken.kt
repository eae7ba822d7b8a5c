/*
 * Posts the KEY_appId, KEY_did and KEY_hiveSdkToken entries as a JSON body to the player's
 * hive-token path, and reads a socket address, token and game index back from the reply's "data"
 * object. The constructor fills jsonBody, toCoreRequest sends it, and toResponse parses the reply
 * into response. Unlike the other chat requests, no game index goes into the path; it comes back
 * in the reply instead.
 */
package com.galvivo.protocol.chat.user

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.chat.ChatResponse
import org.json.JSONObject

class GetSocketToken : ProtocolRequest() {
    lateinit var response : GetSocketTokenResponse
        private set

    var playerId : String = "empty"

    /**
     * The body is filled once, at construction, and every later toCoreRequest call sends those
     * same entries.
     */
    init {
        jsonBody.put(HiveKeys.KEY_appId)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_hiveSdkToken)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.HiveChat.user + "/users/" + playerId + "/hive-token"
        coreRequest.method = Request.MethodType.POST
        coreRequest.contentType = Request.ContentType.JSON
        coreRequest.body = jsonBody.toString().toByteArray()

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetSocketTokenResponse(coreResponse)
    }

    class GetSocketTokenResponse(coreResponse: Response)
        : ChatResponse(coreResponse) {

        var socketAddress : String = ""
        var token : String = ""
        /**
         * This stays 0, and both strings stay empty, when the call fails or "data" is absent;
         * optInt and optString also give 0 and "" for missing keys.
         */
        var gameIndex : Int = 0

        init {
            try { if(coreResponse.isSuccess) {
                val dataObject : JSONObject? = contentJSONObject?.optJSONObject("data")
                if(dataObject != null) {
                    gameIndex = dataObject.optInt("gameIndex")
                    socketAddress = dataObject.optString("socketAddress")
                    token = dataObject.optString("token")
                }
            }} catch (e: Exception){
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                this.resultMessage = "[Exception] $e";
            }
        }
    }
}
