/*
 * Sends a POST that blocks blockPlayerId for playerId within one game, and wraps the reply in
 * BlockMemberResponse, which adds no fields of its own.
 */
package com.galvivo.protocol.chat.user

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.chat.ChatResponse

class BlockMember : ProtocolRequest() {
    lateinit var response : BlockMemberResponse
        private set

    var gameIndex = -1
    var playerId : String = "empty"
    var blockPlayerId : String = "empty"

    override fun toCoreRequest(): Request {
        // Set gameIndex, playerId and blockPlayerId before calling this, since their defaults -1
        // and "empty" go into the path as they stand.
        coreRequest.url = UrlManager.HiveChat.user + "/games/" + gameIndex + "/users/" + playerId + "/block/" + blockPlayerId
        coreRequest.method = Request.MethodType.POST
        coreRequest.contentType = Request.ContentType.JSON
        coreRequest.body = jsonBody.toString().toByteArray()
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = BlockMemberResponse(coreResponse)
    }

    class BlockMemberResponse(coreResponse: Response)
        : ChatResponse(coreResponse) {

    }
}
