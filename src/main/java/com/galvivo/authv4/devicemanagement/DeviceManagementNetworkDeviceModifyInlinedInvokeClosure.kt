/*
 * Builds a fresh DeviceModify request on every call by reflectively invoking its no-argument
 * constructor, typed as ProtocolRequest.
 */
package com.galvivo.authv4.devicemanagement

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.DeviceModify

object DeviceManagementNetworkDeviceModifyInlinedInvokeClosure : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return DeviceModify::class.java.getDeclaredConstructor().newInstance()
    }
}
