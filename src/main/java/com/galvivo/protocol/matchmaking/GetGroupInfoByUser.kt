package com.galvivo.protocol.matchmaking

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class GetGroupInfoByUser : MatchMaking() {

    lateinit var response: GetGroupInfoByUserResponse

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.MatchMaking.getGroupInfoByUser + "/" + matchId + "/group"
        coreRequest.method = Request.MethodType.GET
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetGroupInfoByUserResponse(coreResponse)
    }

    class GetGroupInfoByUserResponse(coreResponse: Response) : MatchMaking.MatchMakingResponse(coreResponse)
}
