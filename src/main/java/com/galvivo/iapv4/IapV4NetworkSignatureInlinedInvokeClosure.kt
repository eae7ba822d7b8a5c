/*
 * Creates a new Signature request by reflection through its no-argument constructor, returned as a
 * ProtocolRequest.
 */
package com.galvivo.iapv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.iapv4.Signature

object IapV4NetworkSignatureInlinedInvokeClosure : () -> ProtocolRequest {
    override fun invoke() = Signature::class.java.getDeclaredConstructor().newInstance() as ProtocolRequest
}
