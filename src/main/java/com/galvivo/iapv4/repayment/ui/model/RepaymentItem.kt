package com.galvivo.iapv4.repayment.ui.model

/**
 * One refunded purchase: [refundIndex] is the IAP server's refund id; [displayPrice] is empty
 * when it cannot be paid here ([state] Impossible).
 */
data class RepaymentItem(
    val refundIndex: Int,
    val marketId: Int,
    val marketName: String,
    val marketPid: String,
    val title: String,
    val displayPrice: String,
    val refundTime: String,
    val quantity: Int,
    val state: RepaymentState
)
