/*
 * Creates a new Idp request through its no-argument constructor, using reflection, on every call.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.Idp

internal object IdpFactory : () -> ProtocolRequest {
    override operator fun invoke() = Idp::class.java.getDeclaredConstructor().newInstance()
}
