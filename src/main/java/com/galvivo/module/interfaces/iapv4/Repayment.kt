package com.galvivo.module.interfaces.iapv4

import android.app.Activity
import com.galvivo.module.HiveModule
import com.galvivo.standalone.HiveLifecycle

/**
 * The repayment module (iapv4.repayment.RepaymentInitializer): the screen where refunded
 * purchases are paid again before the game goes on.
 */
interface Repayment : HiveModule {
    fun showRepayment(activity: Activity, account: HiveLifecycle.HiveAccount, startGameListener: () -> Unit)
}
