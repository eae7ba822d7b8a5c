/*
 * Creates a new OauthToken request through its no-argument constructor, using reflection, on every
 * call.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.OauthToken

internal object OauthTokenFactory : () -> ProtocolRequest {
    override operator fun invoke() = OauthToken::class.java.getDeclaredConstructor().newInstance()
}
