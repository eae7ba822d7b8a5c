package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.provision.GetBlockedCountry

// Creates a fresh request instance through its no-argument constructor.
object AuthV4NetworkProvisionGetBlockedCountryInlinedInvokeClosure : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest =
        GetBlockedCountry::class.java.getDeclaredConstructor().newInstance()
}
