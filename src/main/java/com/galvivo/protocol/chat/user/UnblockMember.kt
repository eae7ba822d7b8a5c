/*
 * Issues a DELETE on the same block path that BlockMember posts to, removing playerId's block on
 * blockedPlayerId in one game; the reply has no parsed fields.
 */
package com.galvivo.protocol.chat.user

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.chat.ChatResponse

class UnblockMember : ProtocolRequest() {
    lateinit var response : UnblockMemberResponse
        private set

    var gameIndex = -1
    var playerId : String = "empty"
    var blockedPlayerId : String = "empty"

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.HiveChat.user + "/games/" + gameIndex + "/users/" + playerId + "/block/" + blockedPlayerId
        // Unlike BlockMember, this sets no body or content type, so only the URL and the method
        // identify the action.
        coreRequest.method = Request.MethodType.DELETE
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = UnblockMemberResponse(coreResponse)
    }

    class UnblockMemberResponse(coreResponse: Response)
        : ChatResponse(coreResponse) {

    }
}
