/*
 * Handles the Throwable only by printing its stack trace.
 */
package com.galvivo.iapv4.repayment

//조회 실패시 사용
internal object RepaymentShowOnInquiryClosure1x1 : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
