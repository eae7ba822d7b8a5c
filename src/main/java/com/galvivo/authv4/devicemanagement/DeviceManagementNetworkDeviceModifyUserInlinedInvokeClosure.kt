/*
 * Builds a new DeviceModifyUser request per call through its no-argument constructor via
 * reflection, which throws if none exists.
 */
package com.galvivo.authv4.devicemanagement

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.DeviceModifyUser

object DeviceManagementNetworkDeviceModifyUserInlinedInvokeClosure : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return DeviceModifyUser::class.java.getDeclaredConstructor().newInstance()
    }
}
