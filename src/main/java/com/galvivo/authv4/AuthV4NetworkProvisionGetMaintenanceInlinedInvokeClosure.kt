package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.provision.GetMaintenance

// Creates a fresh request instance through its no-argument constructor.
object AuthV4NetworkProvisionGetMaintenanceInlinedInvokeClosure : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest =
        GetMaintenance::class.java.getDeclaredConstructor().newInstance()
}
