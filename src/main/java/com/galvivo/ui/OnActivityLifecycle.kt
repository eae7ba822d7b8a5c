package com.galvivo.ui

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.PersistableBundle

/**
 * What an SDK screen does in each step of the activity that shows it: a [HiveUiActivity] it was
 * launched in, or the game's activity (HiveActivity.registerHiveActivityLifecycleListeners).
 */
open class OnActivityLifecycle {
    private var launchActivity: Activity? = null
    private var calledFinish = false
    private var recreated = false

    /** the HiveUiActivity this screen was launched in, while it lives */
    fun getLaunchActivity(): Activity? = launchActivity

    /** true once the screen's activity was told to finish (not closed by the system) */
    fun isCalledFinish(): Boolean = calledFinish

    /** true when the screen's activity is being made anew (a configuration change) */
    fun isRecreated(): Boolean = recreated

    internal fun attach(activity: Activity, recreated: Boolean) {
        launchActivity = activity
        calledFinish = false
        this.recreated = recreated
    }

    internal fun detach(activity: Activity) {
        calledFinish = activity.isFinishing
        recreated = activity.isChangingConfigurations
        if (launchActivity === activity) launchActivity = null
    }

    open fun onCreate(activity: Activity, savedInstanceState: Bundle?) {}
    open fun onRestart(activity: Activity) {}
    open fun onStart(activity: Activity) {}
    open fun onResume(activity: Activity) {}
    open fun onPause(activity: Activity) {}
    open fun onStop(activity: Activity) {}
    open fun onDestroy(activity: Activity) {}
    open fun onNewIntent(activity: Activity, intent: Intent?) {}
    open fun onSaveInstanceState(activity: Activity, outState: Bundle) {}
    open fun onRestoreInstanceState(activity: Activity, savedInstanceState: Bundle?, persistentState: PersistableBundle?) {}
    open fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {}
    open fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<String>, grantResults: IntArray) {}
    open fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {}
    open fun onMultiWindowModeChanged(activity: Activity, isInMultiWindowMode: Boolean, newConfig: Configuration) {}
    open fun onWindowFocusChanged(activity: Activity, hasFocus: Boolean) {}

    /** @return true when the screen handled the back key */
    open fun onBackPressed(): Boolean = false
}
