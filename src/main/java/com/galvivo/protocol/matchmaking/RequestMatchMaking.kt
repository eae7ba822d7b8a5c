/*
 * Builds a POST to the request path of match matchId, with a JSON body carrying the point and
 * extraData keys added at construction; MatchMakingResponse parses the reply into response.
 */
package com.galvivo.protocol.matchmaking

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class RequestMatchMaking : MatchMaking() {

    lateinit var response: RequestMatchingResponse

    /**
     * Runs at construction, before toCoreRequest serializes jsonBody, so both keys are in the body
     * that gets sent.
     */
    init {
        /**
         * 玩家积分
         */
        jsonBody.put(HiveKeys.KEY_point)
        /**
         * 匹配房间的附加数据json对象字符串
         */
        jsonBody.put(HiveKeys.KEY_extraData)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.MatchMaking.requestMatchMaking + "/" + matchId + "/request"
        coreRequest.method = Request.MethodType.POST
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = RequestMatchingResponse(coreResponse)
    }

    class RequestMatchingResponse(coreResponse: Response) : MatchMaking.MatchMakingResponse(coreResponse) {

    }
}
