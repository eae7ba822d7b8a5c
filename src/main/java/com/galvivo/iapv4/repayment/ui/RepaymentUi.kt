/*
 * Drives a repayment screen that lives inside a shared host activity. show() launches
 * HiveUiActivity with a child-style extra and passes this object as its lifecycle callback.
 * onCreate then inflates the layout, binds the views and wires taps to the RepaymentListener.
 * refresh() copies text and counts from RepaymentSource into the views, and it enables the
 * start-game button only when isFullComplete is true. Every lifecycle callback is forwarded to the
 * optional activityLifecycle, after any local handling. isShowing and lunchActivity are set in
 * onCreate and cleared in onDestroy, so refresh has an effect only between those two calls.
 */
package com.galvivo.iapv4.repayment.ui

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.PersistableBundle
import android.util.TypedValue
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galvivo.core.Logger
import com.galvivo.iapv4.repayment.R
import com.galvivo.iapv4.repayment.ui.model.RepaymentListener
import com.galvivo.iapv4.repayment.ui.source.RepaymentSource
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.effect.setTouchEffect

class RepaymentUi(
    private val parentActivity: Activity,
    private val dataSource: RepaymentSource,
    var activityLifecycle: OnActivityLifecycle? = null
): OnActivityLifecycle() {

    /**
     * Set by show before the launch. The touch handlers read this field at tap time, but the
     * adapter receives whatever value it holds when onCreate runs.
     */
    private var listener: RepaymentListener? = null

    private lateinit var rectangle1Title : TextView
    private lateinit var rectangle1Content : TextView

    private lateinit var rectangle2Title : TextView
    private lateinit var rectangle2Refresh : AppCompatImageView
    private lateinit var rectangle2RecyclerViewAdapter: RepaymentItemViewAdapter
    private lateinit var rectangle2CsCode : TextView
    private lateinit var rectangle2InquireButton : TextView
    private lateinit var rectangle2StartGameButton : TextView

    /**
     * True from onCreate until onDestroy. While it is true, show does nothing, so the stored
     * listener is not replaced.
     */
    var isShowing = false
        private set

    /**
     * Holds the host activity between onCreate and onDestroy. refresh uses it for resources, theme
     * lookups and the UI thread.
     */
    var lunchActivity: Activity? = null

    fun show(repaymentListener: RepaymentListener) {
        Logger.d("[RepaymentUi] show")
        if(isShowing.not()) {
            listener = repaymentListener
            val intent = Intent().putExtra("hive_ui_activity_child_style", "Repayment")
            HiveUiActivity.launch(parentActivity, intent, this)
        }
    }

    fun refresh() {
        Logger.d("[RepaymentUi] refresh")
        // The views are lateinit and assigned only in onCreate. This early return keeps refresh
        // from touching them before onCreate or after onDestroy.
        if(isShowing.not()) {
            Logger.d("[RepaymentUi] is not showing")
            return
        }

        lunchActivity?.let { activity ->
            activity.runOnUiThread {
                rectangle1Title.text = dataSource.guideTitle
                rectangle1Content.text = dataSource.guideContent

                val repaymentItem = activity.resources.getString(R.string.hive_repayment_repayment_item)
                val repaymentCases = activity.resources.getString(R.string.hive_repayment_cases)
                // For example, completeCount 2 and fullCount 5 produce "<item> (2/5 <cases>)",
                // where item and cases are the localized strings above.
                rectangle2Title.text = "$repaymentItem (${dataSource.completeCount}/${dataSource.fullCount} $repaymentCases)"
                // The adapter was built over the same dataSource, so a full rebind shows the
                // current items.
                rectangle2RecyclerViewAdapter.notifyDataSetChanged()
                rectangle2CsCode.text = "CS Code : ${dataSource.csCode}"

                rectangle2InquireButton.text = activity.resources.getString(R.string.hive_repayment_customer_support)
                rectangle2StartGameButton.text = activity.resources.getString(R.string.hive_repayment_start_game)

                // The else branch changes only isEnabled and leaves the background and text color
                // as they already are.
                if(dataSource.isFullComplete) {
                    rectangle2StartGameButton.isEnabled = true
                    // Resolve themed attributes to their resource ids
                    val backgroundValue = TypedValue()
                    // Passing resolveRefs true follows attribute references down to a concrete
                    // resourceId, which getDrawable and getColor need.
                    activity.theme.resolveAttribute(R.attr.hiveDefaultPopupMainButton, backgroundValue, true)
                    rectangle2StartGameButton.background = ContextCompat.getDrawable(activity, backgroundValue.resourceId)
                    val textColorValue = TypedValue()
                    activity.theme.resolveAttribute(R.attr.commonWhite, textColorValue, true)
                    rectangle2StartGameButton.setTextColor(ContextCompat.getColor(activity, textColorValue.resourceId))
                } else {
                    rectangle2StartGameButton.isEnabled = false
                }
            }
        }

    }

    /**
     * The views must be bound before refresh at the end, because refresh writes into all of them.
     */
    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        lunchActivity = activity

        isShowing = true
        activity.setContentView(R.layout.hive_repayment)
        rectangle1Title = activity.findViewById(R.id.hive_repayment_rectangle_1_title)
        rectangle1Content = activity.findViewById(R.id.hive_repayment_rectangle_1_content)

        rectangle2Title = activity.findViewById(R.id.hive_repayment_rectangle_2_title)
        rectangle2Refresh = activity.findViewById(R.id.hive_repayment_rectangle_2_refresh)
        // Uses a null-safe call, so a tap does nothing if no listener is set.
        rectangle2Refresh.setTouchEffect { listener?.onRefresh() }
        rectangle2RecyclerViewAdapter = RepaymentItemViewAdapter(activity, dataSource, listener)
        activity.findViewById<RecyclerView>(R.id.hive_repayment_rectangle_2_recycler_view).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = rectangle2RecyclerViewAdapter
        }
        rectangle2CsCode = activity.findViewById(R.id.hive_repayment_rectangle_2_cs_code)
        rectangle2InquireButton = activity.findViewById(R.id.hive_repayment_rectangle_2_inquire_button)
        rectangle2InquireButton.setTouchEffect { listener?.onInquiry(dataSource.inquiryUrl) }
        rectangle2StartGameButton = activity.findViewById(R.id.hive_repayment_rectangle_2_start_game_button)
        // Checks isFullComplete again at tap time rather than relying on the button's enabled
        // state. Only a complete state notifies the listener and finishes the host.
        rectangle2StartGameButton.setTouchEffect {
            if(dataSource.isFullComplete) {
                listener?.onStartGame()
                activity.finish()
            }
        }

        // This works here because isShowing and lunchActivity were set earlier in this method.
        refresh()
        activityLifecycle?.onCreate(activity, savedInstanceState)
    }

    /**
     * This callback and the other callbacks with no local handling pass their arguments unchanged
     * to activityLifecycle.
     */
    override fun onRestart(activity: Activity) {
        activityLifecycle?.onRestart(activity)
    }

    override fun onStart(activity: Activity) {
        activityLifecycle?.onStart(activity)
    }

    override fun onNewIntent(activity: Activity, intent: Intent?) {
        activityLifecycle?.onNewIntent(activity, intent)
    }

    override fun onRestoreInstanceState(
        activity: Activity,
        savedInstanceState: Bundle?,
        persistentState: PersistableBundle?
    ) {
        activityLifecycle?.onRestoreInstanceState(activity, savedInstanceState, persistentState)
    }

    override fun onResume(activity: Activity) {
        activityLifecycle?.onResume(activity)
    }

    override fun onSaveInstanceState(activity: Activity, outState: Bundle) {
        activityLifecycle?.onSaveInstanceState(activity, outState)
    }

    override fun onPause(activity: Activity) {
        activityLifecycle?.onPause(activity)
    }

    override fun onStop(activity: Activity) {
        activityLifecycle?.onStop(activity)
    }

    override fun onDestroy(activity: Activity) {
        // The listener hears onDestroy only when the activity ends without finish() and not
        // through recreate(). The start-game path calls finish(), so it does not trigger this.
        if(isCalledFinish().not() && isRecreated().not()) {
            listener?.onDestroy()
        }

        // After this, refresh calls return early and show can launch the screen again.
        isShowing = false
        lunchActivity = null
        activityLifecycle?.onDestroy(activity)
    }

    override fun onWindowFocusChanged(activity: Activity, hasFocus: Boolean) {
        activityLifecycle?.onWindowFocusChanged(activity, hasFocus)
    }

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        // Recreating the activity runs onCreate again, which rebinds the layout with the new
        // configuration's resources. The forward to activityLifecycle follows the recreate
        // request.
        activity.recreate()
        activityLifecycle?.onConfigurationChanged(activity, newConfig)
    }

    override fun onMultiWindowModeChanged(
        activity: Activity,
        isInMultiWindowMode: Boolean,
        newConfig: Configuration
    ) {
        activityLifecycle?.onMultiWindowModeChanged(activity, isInMultiWindowMode, newConfig)
    }

    override fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        activityLifecycle?.onRequestPermissionsResult(activity, requestCode, permissions, grantResults)
    }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.d("[RepaymentUi] onActivityResult")
        activityLifecycle?.onActivityResult(activity, requestCode, resultCode, data)
    }

    /**
     * Returns true for every back press, whatever the screen's state.
     */
    override fun onBackPressed(): Boolean {
        return true
    }
}
