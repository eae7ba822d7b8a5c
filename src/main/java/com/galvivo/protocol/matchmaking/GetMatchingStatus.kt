package com.galvivo.protocol.matchmaking

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class GetMatchingStatus : MatchMaking() {

    lateinit var response: GetMatchingStatusResponse

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.MatchMaking.getMatchingStatus + "/" + matchId + "/request"
        coreRequest.method = Request.MethodType.GET
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetMatchingStatusResponse(coreResponse)
    }

    class GetMatchingStatusResponse(coreResponse: Response) : MatchMaking.MatchMakingResponse(coreResponse)
}
