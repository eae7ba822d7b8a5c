/*
 * Builds a POST to the member-info path of match matchId, with ready, point and extraData keys in
 * the JSON body, and stores the parsed reply in response once toResponse runs.
 */
package com.galvivo.protocol.matchmaking

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class UpdateGroupUser : MatchMaking() {

    lateinit var response: UpdateGroupUserResponse

    /**
     * 是否准备状态
     */
    var ready: Boolean = false

    /**
     * The keys are added here so they exist in jsonBody before MatchMaking.toCoreRequest turns it
     * into bytes.
     */
    init {
        jsonBody.put(HiveKeys.KEY_ready)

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
        // For matchId 7 the path is updateGroupUser + "/7/group/memberinfo".
        coreRequest.url = UrlManager.MatchMaking.updateGroupUser + "/" + matchId + "/group/memberinfo"
        coreRequest.method = Request.MethodType.POST
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = UpdateGroupUserResponse(coreResponse)
    }

    class UpdateGroupUserResponse(coreResponse: Response) : MatchMaking.MatchMakingResponse(coreResponse) {

    }
}
