/*
 * Creates a new SignIn request through its no-argument constructor, using reflection, on every
 * call.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.SignIn

internal object SignInFactory : () -> ProtocolRequest {
    override operator fun invoke() = SignIn::class.java.getDeclaredConstructor().newInstance()
}
