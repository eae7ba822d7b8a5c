/*
 * Creates a new Product request by reflection through its no-argument constructor, typed as
 * ProtocolRequest.
 */
package com.galvivo.iapv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.iapv4.Product

object IapV4NetworkProductInlinedInvokeClosure : () -> ProtocolRequest {
    override fun invoke() = Product::class.java.getDeclaredConstructor().newInstance() as ProtocolRequest
}
