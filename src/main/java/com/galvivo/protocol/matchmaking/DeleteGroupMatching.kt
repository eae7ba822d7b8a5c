package com.galvivo.protocol.matchmaking

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class DeleteGroupMatching : MatchMaking() {

    lateinit var response: DeleteGroupMatchingResponse

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.MatchMaking.deleteGroupMatching + "/" + matchId + "/group/request"
        coreRequest.method = Request.MethodType.DELETE
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DeleteGroupMatchingResponse(coreResponse)
    }

    class DeleteGroupMatchingResponse(coreResponse: Response) : MatchMaking.MatchMakingResponse(coreResponse)
}
