/*
 * Asks, with a GET, for the channels that playerId is in within one game, and keeps the "channels"
 * array from the reply's "data" object. It follows the same order as the other chat requests: set
 * the fields, call toCoreRequest, then call toResponse before reading response.
 */
package com.galvivo.protocol.chat.user

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.chat.ChatResponse
import org.json.JSONArray
import org.json.JSONObject

class GetChannelsByUser : ProtocolRequest() {
    lateinit var response : GetChannelsByUserResponse
        private set

    var gameIndex = -1
    var playerId : String = "empty"

    override fun toCoreRequest(): Request {
        // With gameIndex 7 and playerId "p1", the path after the user base is
        // "/games/7/users/p1/channels".
        coreRequest.url = UrlManager.HiveChat.user + "/games/" + gameIndex + "/users/" + playerId + "/channels"
        coreRequest.method = Request.MethodType.GET
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetChannelsByUserResponse(coreResponse)
    }

    class GetChannelsByUserResponse(coreResponse: Response)
        : ChatResponse(coreResponse) {

        var channelsJsonArray : JSONArray? = null

        init {
            try { if(coreResponse.isSuccess) {
                val dataObject = contentJSONObject?.optJSONObject("data")
                if (dataObject != null) {
                    channelsJsonArray = dataObject.optJSONArray("channels")
                }
            }} catch (e: Exception){
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                this.resultMessage = "[Exception] $e";
            }
        }
    }
}
