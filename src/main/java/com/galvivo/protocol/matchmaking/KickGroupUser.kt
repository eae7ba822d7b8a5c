/*
 * Builds a DELETE request that removes one member from a match's group and wraps the reply;
 * MatchMaking adds the JSON body, and toResponse must run before response is read.
 */
package com.galvivo.protocol.matchmaking

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class KickGroupUser : MatchMaking() {

    lateinit var response: KickGroupUserResponse

    var targetPlayerId: Long = 0

    override fun toCoreRequest(): Request {
        // With matchId 7 and targetPlayerId 42 the path ends in "/7/group/members/42".
        coreRequest.url = UrlManager.MatchMaking.kickGroupUser + "/" + matchId + "/group/members/" + targetPlayerId
        coreRequest.method = Request.MethodType.DELETE
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = KickGroupUserResponse(coreResponse)
    }

    class KickGroupUserResponse(coreResponse: Response) : MatchMaking.MatchMakingResponse(coreResponse) {

    }
}
