/*
 * Builds a fresh DeviceGetSeq request on every call by reflectively invoking its no-argument
 * constructor, typed as ProtocolRequest.
 */
package com.galvivo.authv4.devicemanagement

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.DeviceGetSeq

object DeviceManagementNetworkDeviceGetSeqInlinedInvokeClosure : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return DeviceGetSeq::class.java.getDeclaredConstructor().newInstance()
    }
}
