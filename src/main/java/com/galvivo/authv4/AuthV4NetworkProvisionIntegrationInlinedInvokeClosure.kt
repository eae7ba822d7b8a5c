package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.provision.Integration

// Creates a fresh request instance through its no-argument constructor.
object AuthV4NetworkProvisionIntegrationInlinedInvokeClosure : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest =
        Integration::class.java.getDeclaredConstructor().newInstance()
}
