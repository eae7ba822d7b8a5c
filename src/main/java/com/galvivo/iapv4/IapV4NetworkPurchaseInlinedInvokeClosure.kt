/*
 * Creates a new Purchase request by reflection through its no-argument constructor, typed as
 * ProtocolRequest.
 */
package com.galvivo.iapv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.iapv4.Purchase

object IapV4NetworkPurchaseInlinedInvokeClosure : () -> ProtocolRequest {
    override fun invoke() = Purchase::class.java.getDeclaredConstructor().newInstance() as ProtocolRequest
}
