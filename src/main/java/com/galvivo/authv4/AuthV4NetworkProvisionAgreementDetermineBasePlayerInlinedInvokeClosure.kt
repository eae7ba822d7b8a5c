package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.provision.AgreementDetermineBasePlayer

// Creates a fresh request instance through its no-argument constructor.
object AuthV4NetworkProvisionAgreementDetermineBasePlayerInlinedInvokeClosure : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest =
        AgreementDetermineBasePlayer::class.java.getDeclaredConstructor().newInstance()
}
