/*
 * Adapts the restore callback to a coroutine: the callback logs the result and resumes the held
 * continuation with the receipt list, which may be null, without checking the result.
 */
package com.galvivo.iapv4.repayment

import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class RepaymentIapV4voidRestoreClosure2x1 internal constructor(internal val cont : CancellableContinuation<ArrayList<IAPV4.IAPV4Receipt>?>) : IAPV4.IAPV4RestoreListener {

    override fun onIAPV4Restore(
        result: ResultAPI,
        iapv4ReceiptList: ArrayList<IAPV4.IAPV4Receipt>?
    ) {
        LoggerImpl.d("[Repayment] iapV4voidRestore result: $result")
        if(cont.isActive) {
            cont.resume(iapv4ReceiptList)
        }
    }
}
