package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.provision.MetadataInitInteraction

// Creates a fresh request instance through its no-argument constructor.
object AuthV4NetworkProvisionGetMetadataInitInteractionInlinedInvokeClosure : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest =
        MetadataInitInteraction::class.java.getDeclaredConstructor().newInstance()
}
