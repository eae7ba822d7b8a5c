/*
 * Builds a new AuthIdp request on every call through its no-argument constructor, using
 * reflection.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.AuthIdp

object AuthV4NetworkGetAuthIdpInlinedInvokeClosure : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return AuthIdp::class.java.getDeclaredConstructor().newInstance()
    }
}
