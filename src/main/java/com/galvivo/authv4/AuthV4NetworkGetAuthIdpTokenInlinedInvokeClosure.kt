/*
 * Builds a new AuthIdpToken request on every call, reflectively through its no-argument
 * constructor, typed as ProtocolRequest.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.AuthIdpToken

object AuthV4NetworkGetAuthIdpTokenInlinedInvokeClosure : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return AuthIdpToken::class.java.getDeclaredConstructor().newInstance()
    }
}
