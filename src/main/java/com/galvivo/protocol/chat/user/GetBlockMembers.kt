/*
 * Fetches, with a GET, the users that playerId has blocked in one game, and keeps the
 * "blockedUsers" array found under the reply's "data" object. Set both path fields, call
 * toCoreRequest, and read response only after toResponse has run.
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

class GetBlockMembers : ProtocolRequest() {
    /**
     * Because this is lateinit, reading it before toResponse throws
     * UninitializedPropertyAccessException.
     */
    lateinit var response : GetBlockMembersResponse
        private set

    var gameIndex = -1
    var playerId : String = "empty"

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.HiveChat.user + "/games/" + gameIndex + "/users/" + playerId + "/blocks"
        coreRequest.method = Request.MethodType.GET
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetBlockMembersResponse(coreResponse)
    }

    class GetBlockMembersResponse(coreResponse: Response)
        : ChatResponse(coreResponse) {

        /**
         * Stays null when the call failed, "data" is missing, the key is absent or not an array,
         * or parsing threw.
         */
        var blockedUsersJsonArray: JSONArray? = null

        init {
            try { if(coreResponse.isSuccess) {
                val dataObject = contentJSONObject?.optJSONObject("data")
                if (dataObject != null) {
                    blockedUsersJsonArray = dataObject.optJSONArray("blockedUsers")
                }
            }} catch (e: Exception){
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                this.resultMessage = "[Exception] $e";
            }
        }
    }
}
