package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.provision.GetAgreement

// Creates a fresh request instance through its no-argument constructor.
object AuthV4NetworkProvisionGetAgreementInlinedInvokeClosure : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest =
        GetAgreement::class.java.getDeclaredConstructor().newInstance()
}
