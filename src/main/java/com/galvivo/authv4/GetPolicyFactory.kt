/*
 * Creates a new GetPolicy request through its no-argument constructor, using reflection, on every
 * call.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.GetPolicy

internal object GetPolicyFactory : () -> ProtocolRequest {
    override operator fun invoke() = GetPolicy::class.java.getDeclaredConstructor().newInstance()
}
