/*
 * Builds a fresh SmsVerify request on every call by reflectively invoking its no-argument
 * constructor, typed as ProtocolRequest.
 */
package com.galvivo.authv4.devicemanagement

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.SmsVerify

object DeviceManagementNetworkSmsVerifyInlinedInvokeClosure : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return SmsVerify::class.java.getDeclaredConstructor().newInstance()
    }
}
