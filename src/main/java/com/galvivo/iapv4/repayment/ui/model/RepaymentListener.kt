package com.galvivo.iapv4.repayment.ui.model

/** what the user does on the repayment screen */
interface RepaymentListener {
    fun onRepayment(item: RepaymentItem)
    fun onRefresh()
    fun onInquiry(url: String)
    fun onStartGame()
    /** the screen was closed without "start game" */
    fun onDestroy()
}
