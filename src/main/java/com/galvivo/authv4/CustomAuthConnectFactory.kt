/*
 * Builds a new CustomAuthConnect request through reflection, using its no-argument constructor on
 * every invocation.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.CustomAuthConnect

internal object CustomAuthConnectFactory : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return CustomAuthConnect::class.java.getDeclaredConstructor().newInstance()
    }

}
