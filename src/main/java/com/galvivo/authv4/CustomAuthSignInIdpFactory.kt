/*
 * Creates a new CustomAuthSignInIdp request through reflection each time it is invoked.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.CustomAuthSignInIdp

internal object CustomAuthSignInIdpFactory : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return CustomAuthSignInIdp::class.java.getDeclaredConstructor().newInstance()
    }
}
