/*
 * Runs one repayment step for an item as a suspend lambda. An item not in the Require state only
 * triggers a refresh. Otherwise a purchase is made, a receipt from a successful purchase is
 * verified against the item, and repayment.refresh is called in every case afterwards.
 */
package com.galvivo.iapv4.repayment

import com.galvivo.iapv4.repayment.ui.model.RepaymentItem
import com.galvivo.iapv4.repayment.ui.model.RepaymentState
import kotlinx.coroutines.CoroutineScope

internal class RepaymentRepaymentClosure(
    private val item: RepaymentItem,
    private val repayment: Repayment
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if( item.state != RepaymentState.Require ) {
            repayment.refresh()
            return
        }
        // iapV4VoidPurchase 함수를 사용해 구매 요청
        repayment.iapV4voidPurchase(item).also { (result, receipt) ->
            if( result.isSuccess ) {
                if( receipt != null ) {
                    repayment.verifyRepayment(receipt,item)
                }
            } else {
                val errorCode = result.errorCode
            }
        }
        repayment.refresh()
    }
}
