/*
 * Builds a GET request that lists the chat channels of one game, optionally narrowed by a raw
 * query string, and parses the reply's "data" object into a content array and a page object.
 * Callers set gameIndex and queryString, call toCoreRequest, and once the exchange ends,
 * toResponse fills response.
 */
package com.galvivo.protocol.chat.channel

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.chat.ChatResponse
import org.json.JSONArray
import org.json.JSONObject

class GetChannels : ProtocolRequest() {
    lateinit var response : GetChannelsResponse
        private set

    var gameIndex = -1
    var queryString : String = ""

    override fun toCoreRequest(): Request {
        // The URL is reassigned rather than appended to, so calling this again does not stack
        // query strings; for gameIndex 3 and queryString "size=20" the path ends in
        // "/3/channels?size=20".
        coreRequest.url = UrlManager.HiveChat.channel + "/$gameIndex/channels"
        if(queryString.length > 0){
            coreRequest.url += "?" + queryString
        }
        coreRequest.method = Request.MethodType.GET
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetChannelsResponse(coreResponse)
    }

    class GetChannelsResponse(coreResponse: Response)
        : ChatResponse(coreResponse) {

        var contentJsonArray : JSONArray? = null
        var pageJsonObject : JSONObject? = null

        init {
            try { if(coreResponse.isSuccess) {
                val dataObject = contentJSONObject?.optJSONObject("data")
                if (dataObject != null) {
                    contentJsonArray = dataObject.optJSONArray("content")
                    pageJsonObject = dataObject.optJSONObject("page")
                }
            }} catch (e: Exception){
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                this.resultMessage = "[Exception] $e";
            }
        }
    }
}
