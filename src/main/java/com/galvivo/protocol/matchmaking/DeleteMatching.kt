package com.galvivo.protocol.matchmaking

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class DeleteMatching : MatchMaking() {

    lateinit var response: DeleteMatchingResponse

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.MatchMaking.deleteMatching + "/" + matchId + "/request"
        coreRequest.method = Request.MethodType.DELETE
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DeleteMatchingResponse(coreResponse)
    }

    class DeleteMatchingResponse(coreResponse: Response) : MatchMaking.MatchMakingResponse(coreResponse)
}
