/*
 * Builds a DELETE request to the group path of the match given by matchId, and wraps the server
 * reply in a typed response object once toResponse is called.
 */
package com.galvivo.protocol.matchmaking

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class LeaveGroup : MatchMaking() {

    /**
     * Stays unset until toResponse assigns it, and reading it before then throws.
     */
    lateinit var response: LeaveGroupResponse

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.MatchMaking.leaveGroup + "/" + matchId + "/group"
        coreRequest.method = Request.MethodType.DELETE
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = LeaveGroupResponse(coreResponse)
    }

    class LeaveGroupResponse(coreResponse: Response) : MatchMaking.MatchMakingResponse(coreResponse) {

    }
}
