/*
 * Creates a new SignInIdp request through its no-argument constructor, using reflection, on every
 * call.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.SignInIdp

internal object SignInIdpFactory : () -> ProtocolRequest {
    override operator fun invoke() = SignInIdp::class.java.getDeclaredConstructor().newInstance()
}
