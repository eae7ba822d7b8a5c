package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.profileapi.GetPlayer

// Creates a fresh request instance through its no-argument constructor.
object AuthV4NetworkProfileApiGetPlayerInlinedInvokeClosure : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest =
        GetPlayer::class.java.getDeclaredConstructor().newInstance()
}
