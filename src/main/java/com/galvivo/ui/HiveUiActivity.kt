package com.galvivo.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.PersistableBundle
import androidx.fragment.app.FragmentActivity
import com.galvivo.core.Configuration as CoreConfiguration
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * The activity the SDK shows its screens in: each launch hands it an [OnActivityLifecycle] that
 * builds the screen and gets every step of the activity's life.
 */
class HiveUiActivity : FragmentActivity() {
    /**
     * Ids start at 1, so 0 matches no lifecycle. A launch without the extra therefore finishes at
     * once.
     */
    private var lifecycleId = 0
    private var restoringPersistent = false
    private val lifecycle: OnActivityLifecycle? get() = lifecycles[lifecycleId]

    override fun onCreate(savedInstanceState: Bundle?) {
        lifecycleId = intent.getIntExtra(EXTRA_LIFECYCLE_ID, 0)
        val childStyle = intent.getStringExtra(EXTRA_CHILD_STYLE)
        // The theme must be set before super.onCreate for the window to use it. 0 means no such
        // style was found.
        Resource.getHiveStyleId(this, childStyle).takeIf { it != 0 }?.let { setTheme(it) }
        requestedOrientation = Util.getSystemScreenOrientation(this, CoreConfiguration.hiveOrientation)
        super.onCreate(savedInstanceState)
        val lifecycle = lifecycle
        // Lifecycles live only in memory. An activity recreated in a new process, or one whose
        // entry was removed, finds none and closes.
        if (lifecycle == null) {
            finish()
            return
        }
        // Attach comes before onCreate. The flag is true when the activity is recreated from saved
        // state.
        lifecycle.attach(this, savedInstanceState != null)
        lifecycle.onCreate(this, savedInstanceState)
    }

    override fun onRestart() { super.onRestart(); lifecycle?.onRestart(this) }
    override fun onStart() { super.onStart(); lifecycle?.onStart(this) }
    override fun onResume() { super.onResume(); lifecycle?.onResume(this) }
    override fun onPause() { super.onPause(); lifecycle?.onPause(this) }
    override fun onStop() { super.onStop(); lifecycle?.onStop(this) }

    override fun onDestroy() {
        super.onDestroy()
        // Detach comes before onDestroy.
        lifecycle?.let {
            it.detach(this)
            it.onDestroy(this)
        }
        // Across a configuration change the entry is kept, because the recreated activity reads
        // the same id from its intent. Otherwise it is dropped here.
        if (!isChangingConfigurations) lifecycles.remove(lifecycleId)
    }

    override fun onNewIntent(intent: Intent?) { super.onNewIntent(intent); lifecycle?.onNewIntent(this, intent) }
    override fun onSaveInstanceState(outState: Bundle) { super.onSaveInstanceState(outState); lifecycle?.onSaveInstanceState(this, outState) }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Android's two-argument restore calls this one, so the flag makes sure the lifecycle gets
        // only the two-argument call.
        if (!restoringPersistent) lifecycle?.onRestoreInstanceState(this, savedInstanceState, null)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        restoringPersistent = true
        super.onRestoreInstanceState(savedInstanceState, persistentState)
        restoringPersistent = false
        lifecycle?.onRestoreInstanceState(this, savedInstanceState, persistentState)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        lifecycle?.onActivityResult(this, requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        lifecycle?.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun onConfigurationChanged(newConfig: Configuration) { super.onConfigurationChanged(newConfig); lifecycle?.onConfigurationChanged(this, newConfig) }

    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean, newConfig: Configuration) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig)
        lifecycle?.onMultiWindowModeChanged(this, isInMultiWindowMode, newConfig)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) { super.onWindowFocusChanged(hasFocus); lifecycle?.onWindowFocusChanged(this, hasFocus) }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // The lifecycle returns true when it has handled back itself.
        if (lifecycle?.onBackPressed() != true) super.onBackPressed()
    }

    companion object {
        private const val EXTRA_LIFECYCLE_ID = "hive_ui_activity_lifecycle_id"
        private const val EXTRA_CHILD_STYLE = "hive_ui_activity_child_style"
        /**
         * Starting at 1 keeps 0 free as "no lifecycle".
         */
        private val nextId = AtomicInteger(1)
        private val lifecycles = ConcurrentHashMap<Int, OnActivityLifecycle>()

        fun launch(context: Context, lifecycle: OnActivityLifecycle) = launch(context, Intent(), lifecycle)

        /** shows a HiveUiActivity with the extras of [intent] ("hive_ui_activity_child_style" picks its theme) */
        fun launch(context: Context, intent: Intent, lifecycle: OnActivityLifecycle) {
            val launchIntent = prepare(context, intent, lifecycle)
            // Starting an activity from a context that is not an Activity needs a new task.
            if (context !is Activity) launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(launchIntent)
        }

        /** the same, started for a result that [activity] gets under [requestCode] */
        fun launchForResult(activity: Activity, intent: Intent?, requestCode: Int, lifecycle: OnActivityLifecycle) {
            activity.startActivityForResult(prepare(activity, intent ?: Intent(), lifecycle), requestCode)
        }

        private fun prepare(context: Context, intent: Intent, lifecycle: OnActivityLifecycle): Intent {
            // Every launch gets a new id. The lifecycle stays in the map until its activity is
            // destroyed without a configuration change.
            val id = nextId.getAndIncrement()
            lifecycles[id] = lifecycle
            // The caller's intent is copied, so it is not changed; only the class and the id extra
            // are set on the copy.
            return Intent(intent).setClass(context, HiveUiActivity::class.java).putExtra(EXTRA_LIFECYCLE_ID, id)
        }
    }
}
