/*
 * Suspend lambda that just calls repayment.refresh, so a refresh can be passed as a coroutine
 * block.
 */
package com.galvivo.iapv4.repayment

import kotlinx.coroutines.CoroutineScope

internal class RepaymentShowOnRefreshClosure1x1(private val repayment: Repayment) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        repayment.refresh()
    }
}
