package com.galvivo.analytics

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.galvivo.HiveActivity
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.OnActivityLifecycle

/**
 * Hands the game activity's steps and the SDK's setup, sign-in and sign-out on to AnalyticsImpl.
 */
internal class AnalyticsLifeCycle : OnActivityLifecycle(), HiveLifecycle.HiveLifecycleListener {
    init {
        HiveActivity.registerHiveActivityLifecycleListeners(this)
        HiveLifecycle.registerHiveLifecycleListeners(this)
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) = AnalyticsImpl.onCreate(activity.intent)

    override fun onResume(activity: Activity) = AnalyticsImpl.onResume(activity)

    override fun onPause(activity: Activity) = AnalyticsImpl.onPause(activity)

    override fun onNewIntent(activity: Activity, intent: Intent?) = AnalyticsImpl.onNewIntent(activity, intent)

    override fun onSetupFinished() = start()

    override fun onInitializeFinished() = start()

    override fun onSignIn(hiveAccount: HiveLifecycle.HiveAccount) {
        AnalyticsImpl.setCustomUserId(hiveAccount.vid)
        AnalyticsImpl.activateConCurrentUserLog()
    }

    override fun onSignOut() {
        AnalyticsImpl.deactivateConcurrentUserLog()
        AnalyticsImpl.setCustomUserId(null)
    }

    private fun start() {
        AnalyticsImpl.initialize(HiveLifecycle.did, null)
        AnalyticsImpl.setTransferReadyState(true)
    }
}
