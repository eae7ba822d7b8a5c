/*
 * Builds the AuthV4 sign-out request for a player from app id, device id and player id. It wraps
 * the reply in a response type that adds nothing to AuthV4Response.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class SignOut : AuthV4() {
    class SignOutResponse(coreResponse: Response) : AuthV4Response(coreResponse)

    /**
     * Assigned in toResponse, and it stays uninitialized until a reply has been handled.
     */
    lateinit var response: SignOutResponse

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_player_id)
    }

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.signOut
        return super.toCoreRequest()
    }


    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        this.response = SignOutResponse(coreResponse)
    }

}
