/*
 * Creates a new IsGamerId request through its no-argument constructor, using reflection, on every
 * call.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.IsGamerId

internal object IsGamerIdFactory : () -> ProtocolRequest {
    override operator fun invoke() = IsGamerId::class.java.getDeclaredConstructor().newInstance()
}
