package com.galvivo.push

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.startup.Initializer
import com.galvivo.HiveActivity
import com.galvivo.base.HiveInitializer
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.OnActivityLifecycle

/**
 * Start-up initializer: hands PushImpl the SDK's setup, sign-in and sign-out and the game
 * activity's steps.
 */
internal class PushLifeCycle : Initializer<PushLifeCycle> {
    override fun create(context: Context): PushLifeCycle {
        HiveLifecycle.unregisterActivityLifecycleListeners(sdkSteps)
        HiveLifecycle.registerHiveLifecycleListeners(sdkSteps)
        HiveActivity.registerHiveActivityLifecycleListeners(activitySteps)
        return this
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = listOf(HiveInitializer::class.java)

    private companion object {
        val sdkSteps = object : HiveLifecycle.HiveLifecycleListener {
            override fun onSetupFinished() = PushImpl.initialize(HiveLifecycle.account)
            override fun onSignIn(hiveAccount: HiveLifecycle.HiveAccount) = PushImpl.onLogin()
            override fun onSignOut() = PushImpl.onLogout()
        }

        val activitySteps = object : OnActivityLifecycle() {
            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) = PushImpl.onCreate(activity, savedInstanceState)
            override fun onResume(activity: Activity) = PushImpl.onResume(activity)
            override fun onPause(activity: Activity) = PushImpl.onPause(activity)
            override fun onDestroy(activity: Activity) = PushImpl.onDestroy(activity)
        }
    }
}
