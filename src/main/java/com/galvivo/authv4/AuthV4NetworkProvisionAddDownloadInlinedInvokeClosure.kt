package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.provision.AddDownload

// Creates a fresh request instance through its no-argument constructor.
object AuthV4NetworkProvisionAddDownloadInlinedInvokeClosure : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest =
        AddDownload::class.java.getDeclaredConstructor().newInstance()
}
