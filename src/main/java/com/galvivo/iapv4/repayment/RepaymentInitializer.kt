/*
 * Registers the repayment module through androidx.startup: create passes this instance to
 * HiveModuleManager.discover, and the listed dependencies make the startup library run the core,
 * base and IapV4 initializers first. showRepayment builds a Repayment for the activity and account
 * and shows it with the start-game callback.
 */
package com.galvivo.iapv4.repayment

import android.app.Activity
import android.content.Context

import androidx.startup.Initializer

import com.galvivo.base.HiveInitializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.iapv4.IapV4Initializer
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.ModuleCheckName
import com.galvivo.standalone.HiveLifecycle

class RepaymentInitializer : Initializer<RepaymentInitializer>, com.galvivo.module.interfaces.iapv4.Repayment {

    override fun create(context: Context): RepaymentInitializer {
        HiveModuleManager.discover(this)
        return this
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf(
            HiveCoreInitializer::class.java,
            HiveInitializer::class.java,
            IapV4Initializer::class.java,
        )
    }

    override fun showRepayment(activity: Activity, account : HiveLifecycle.HiveAccount, startGameListener: () -> Unit){
        Repayment(activity,account).show(startGameListener)
    }
    override fun getVersionInfo(): Map<String, String> {
        return hashMapOf<String, String>().apply {
            // Reports this module's version under its module check name.
            put(ModuleCheckName.hive_Iapv4_Repayment, "25.1.3")
        }
    }
}
