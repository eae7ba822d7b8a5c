package com.galvivo

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.galvivo.ui.OnActivityLifecycle
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The game's activity as the SDK sees it: the one its screens open over, and whose life the
 * SDK's modules follow. The game's activity hands on its steps with the on* calls.
 */
object HiveActivity {
    private var recent: WeakReference<Activity>? = null
    private val lifecycleListeners = CopyOnWriteArrayList<OnActivityLifecycle>()

    /** the game's current activity; call [isActivityInitialized] first where there may be none */
    @JvmStatic
    fun getRecentActivity(): Activity =
        recent?.get() ?: throw IllegalStateException("HiveActivity: the game's activity has not been handed on (HiveActivity.onCreate).")

    @JvmStatic
    fun setRecentActivity(activity: Activity) {
        recent = WeakReference(activity)
    }

    @JvmStatic
    fun isActivityInitialized(): Boolean = recent?.get() != null

    @JvmStatic
    fun registerHiveActivityLifecycleListeners(listener: OnActivityLifecycle) {
        lifecycleListeners.addIfAbsent(listener)
    }

    @JvmStatic
    fun unregisterHiveActivityLifecycleListeners(listener: OnActivityLifecycle) {
        lifecycleListeners.remove(listener)
    }

    // ---- the game's activity hands on its steps
    @JvmStatic
    fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        setRecentActivity(activity)
        lifecycleListeners.forEach { it.onCreate(activity, savedInstanceState) }
    }

    @JvmStatic
    fun onResume(activity: Activity) {
        setRecentActivity(activity)
        lifecycleListeners.forEach { it.onResume(activity) }
    }

    @JvmStatic
    fun onPause(activity: Activity) = lifecycleListeners.forEach { it.onPause(activity) }

    @JvmStatic
    fun onDestroy(activity: Activity) {
        lifecycleListeners.forEach { it.onDestroy(activity) }
        if (recent?.get() === activity) recent = null
    }

    @JvmStatic
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) =
        lifecycleListeners.forEach { it.onActivityResult(activity, requestCode, resultCode, data) }

    @JvmStatic
    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<String>, grantResults: IntArray) =
        lifecycleListeners.forEach { it.onRequestPermissionsResult(activity, requestCode, permissions, grantResults) }

    @JvmStatic
    fun onConfigurationChanged(activity: Activity, newConfig: Configuration) =
        lifecycleListeners.forEach { it.onConfigurationChanged(activity, newConfig) }
}
