/*
 * Builds a fresh DeviceGet request on every call by reflectively invoking its no-argument
 * constructor, typed as ProtocolRequest.
 */
package com.galvivo.authv4.devicemanagement

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.DeviceGet

object DeviceManagementNetworkDeviceGetInlinedInvokeClosure : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return DeviceGet::class.java.getDeclaredConstructor().newInstance()
    }
}
