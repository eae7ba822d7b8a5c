/*
 * Adapts the purchase callback to a coroutine, resuming the held continuation with the result and
 * receipt as a pair, so the caller checks success itself.
 */
package com.galvivo.iapv4.repayment

import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class RepaymentIapV4voidPurchaseClosure2x1 internal constructor(internal val cont: CancellableContinuation<Pair<ResultAPI,IAPV4.IAPV4Receipt?>>) : IAPV4.IAPV4PurchaseListener {
    override fun onIAPV4Purchase(result: ResultAPI, iapV4Receipt: IAPV4.IAPV4Receipt?) {
        LoggerImpl.d("[Repayment] iapV4voidPurchase result: $result")
        if( cont.isActive ) {
            cont.resume(Pair(result,iapV4Receipt))
        }
    }
}
