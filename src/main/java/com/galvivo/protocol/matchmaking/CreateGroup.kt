package com.galvivo.protocol.matchmaking

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class CreateGroup : MatchMaking() {

    lateinit var response: CreateGroupResponse

    init {
        jsonBody.put(HiveKeys.KEY_point)
        jsonBody.put(HiveKeys.KEY_extraData)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.MatchMaking.createGroup + "/" + matchId + "/group"
        coreRequest.method = Request.MethodType.POST
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = CreateGroupResponse(coreResponse)
    }

    class CreateGroupResponse(coreResponse: Response) : MatchMaking.MatchMakingResponse(coreResponse)
}
