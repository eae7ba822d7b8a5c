/*
 * Builds a new Disconnect request on every call, reflectively through its no-argument constructor,
 * returned as ProtocolRequest.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.Disconnect

object AuthV4NetworkDisconnectInlinedInvokeClosure : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return Disconnect::class.java.getDeclaredConstructor().newInstance()
    }
}
