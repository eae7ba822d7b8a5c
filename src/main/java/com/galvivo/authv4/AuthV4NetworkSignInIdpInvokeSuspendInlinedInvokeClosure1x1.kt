package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.SignInIdp

// Creates the request through its no-arg constructor via reflection.
object AuthV4NetworkSignInIdpInvokeSuspendInlinedInvokeClosure1x1 : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return SignInIdp::class.java.getDeclaredConstructor().newInstance()
    }
}
