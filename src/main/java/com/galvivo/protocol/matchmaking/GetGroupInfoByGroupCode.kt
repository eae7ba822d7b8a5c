package com.galvivo.protocol.matchmaking

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class GetGroupInfoByGroupCode : MatchMaking() {

    lateinit var response: GetGroupInfoByGroupCodeResponse

    var groupCode: String = ""

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.MatchMaking.getGroupInfoByGroupCode + "/" + groupCode
        coreRequest.method = Request.MethodType.GET
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetGroupInfoByGroupCodeResponse(coreResponse)
    }

    class GetGroupInfoByGroupCodeResponse(coreResponse: Response) : MatchMaking.MatchMakingResponse(coreResponse)
}
