package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.provision.AddSetInfo

// Creates a fresh request instance through its no-argument constructor.
object AuthV4NetworkProvisionAddSetInfoInlinedInvokeClosure : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest =
        AddSetInfo::class.java.getDeclaredConstructor().newInstance()
}
