/*
 * Adapts the market-info callback to a coroutine, resuming the held continuation with the type
 * list, which may be null.
 */
package com.galvivo.iapv4.repayment

import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class RepaymentIapV4marketConnectClosure2x1 internal constructor(internal val cont: CancellableContinuation<ArrayList<IAPV4.IAPV4Type>?>) : IAPV4.IAPV4MarketInfoListener {

    override fun onIAPV4MarketInfo(
        result: ResultAPI,
        iapV4TypeList: ArrayList<IAPV4.IAPV4Type>?
    ) {
        LoggerImpl.d("[Repayment] iapV4marketConnect result: $result")
        // Resuming twice throws, so a continuation that is already completed or cancelled is
        // skipped.
        if(cont.isActive) {
            cont.resume(iapV4TypeList)
        }
    }
}
