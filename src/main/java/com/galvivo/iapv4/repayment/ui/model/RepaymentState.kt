package com.galvivo.iapv4.repayment.ui.model

/** Require: to be paid again; Complete: paid again; Impossible: not payable in this app */
enum class RepaymentState {
    Require,
    Complete,
    Impossible
}
