/*
 * Builds the AuthV4 request that deletes a player, identified by app id, device id and player id.
 * It wraps the reply in a response type that adds nothing to AuthV4Response.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class PlayerDelete : AuthV4() {

    class PlayerDeleteResponse(coreResponse: Response) : AuthV4Response(coreResponse) {
    }

    /**
     * Set only by toResponse. Reading it before a reply is handled throws
     * UninitializedPropertyAccessException.
     */
    lateinit var response: PlayerDeleteResponse

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_player_id)
    }

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.playerDelete
        return super.toCoreRequest()
    }


    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        this.response = PlayerDeleteResponse(coreResponse)
    }

}
