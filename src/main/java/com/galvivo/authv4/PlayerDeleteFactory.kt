/*
 * Creates a new PlayerDelete request through its no-argument constructor, using reflection, on
 * every call.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.PlayerDelete

internal object PlayerDeleteFactory : () -> ProtocolRequest {
    override operator fun invoke() = PlayerDelete::class.java.getDeclaredConstructor().newInstance()
}
