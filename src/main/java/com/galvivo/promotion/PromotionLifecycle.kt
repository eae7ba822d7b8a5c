package com.galvivo.promotion

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import com.galvivo.HiveActivity
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.OnActivityLifecycle

/**
 * Hands promotion what it follows of the game's activity (results of the activities its dialogs
 * start, configuration changes) and of the SDK (setup done, network back).
 */
internal class PromotionLifecycle {
    init {
        HiveActivity.registerHiveActivityLifecycleListeners(object : OnActivityLifecycle() {
            override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
                PromotionImpl.onActivityResult(activity, requestCode, resultCode, data)
            }

            override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
                PromotionImpl.onConfigurationChanged(activity, newConfig)
            }
        })
        HiveLifecycle.registerHiveLifecycleListeners(object : HiveLifecycle.HiveLifecycleListener {
            override fun onSetupFinished() = PromotionImpl.initialize()

            override fun onNetworkAvailable(isAvailable: Boolean) = PromotionImpl.onNetworkAvailable(isAvailable)
        })
    }
}
