/*
 * Builds a fresh SmsSend request on every call by reflectively invoking its no-argument
 * constructor, typed as ProtocolRequest.
 */
package com.galvivo.authv4.devicemanagement

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.SmsSend

object DeviceManagementNetworkSmsSendInlinedInvokeClosure : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return SmsSend::class.java.getDeclaredConstructor().newInstance()
    }
}
