/*
 * Builds a fresh DeviceSetUser request on every call by reflectively invoking its no-argument
 * constructor, typed as ProtocolRequest.
 */
package com.galvivo.authv4.devicemanagement

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.DeviceSetUser

object DeviceManagementNetworkDeviceSetUserInlinedInvokeClosure : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return DeviceSetUser::class.java.getDeclaredConstructor().newInstance()
    }
}
