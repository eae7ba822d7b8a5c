package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.profileapi.Upload

// Creates a fresh request instance through its no-argument constructor.
object AuthV4NetworkProfileApiUploadInlinedInvokeClosure : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest =
        Upload::class.java.getDeclaredConstructor().newInstance()
}
