/*
 * Creates a new SelectIdp request through its no-argument constructor, using reflection, on every
 * call.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.SelectIdp

internal object SelectIdpFactory : () -> ProtocolRequest {
    override operator fun invoke() = SelectIdp::class.java.getDeclaredConstructor().newInstance()
}
