package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.profileapi.UploadFile

// Creates a fresh request instance through its no-argument constructor.
object AuthV4NetworkProfileApiUploadFileInlinedInvokeClosure : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest =
        UploadFile::class.java.getDeclaredConstructor().newInstance()
}
