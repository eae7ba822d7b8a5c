package com.galvivo.protocol.matchmaking

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class JoinGroup : MatchMaking() {

    lateinit var response: JoinGroupResponse

    var groupCode: String = ""

    init {
        jsonBody.put(HiveKeys.KEY_point)
        jsonBody.put(HiveKeys.KEY_extraData)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.MatchMaking.joinGroup + "/" + matchId + "/group/" + groupCode
        coreRequest.method = Request.MethodType.POST
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = JoinGroupResponse(coreResponse)
    }

    class JoinGroupResponse(coreResponse: Response) : MatchMaking.MatchMakingResponse(coreResponse)
}
