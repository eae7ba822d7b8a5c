/*
 * Creates a new RestorePurchase request by reflection through its no-argument constructor, typed
 * as ProtocolRequest.
 */
package com.galvivo.iapv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.iapv4.RestorePurchase

object IapV4NetworkRestorePurchaseInlinedInvokeClosure : () -> ProtocolRequest {
    override fun invoke() = RestorePurchase::class.java.getDeclaredConstructor().newInstance() as ProtocolRequest
}
