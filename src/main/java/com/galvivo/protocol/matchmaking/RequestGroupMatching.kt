/*
 * Builds a POST to the group request path of match matchId, reusing the MatchMaking JSON body and
 * reply parsing.
 */
package com.galvivo.protocol.matchmaking

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class RequestGroupMatching : MatchMaking() {

    lateinit var response: RequestGroupMatchingResponse

    override fun toCoreRequest(): Request {
        // A matchId of 7 yields requestGroupMatching + "/7/group/request".
        coreRequest.url = UrlManager.MatchMaking.requestGroupMatching + "/" + matchId + "/group/request"
        coreRequest.method = Request.MethodType.POST
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        // The base toResponse does nothing, so all parsing happens in the response constructor.
        super.toResponse(coreResponse)
        response = RequestGroupMatchingResponse(coreResponse)
    }

    class RequestGroupMatchingResponse(coreResponse: Response) : MatchMaking.MatchMakingResponse(coreResponse) {

    }
}
