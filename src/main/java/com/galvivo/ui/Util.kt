/*
 * Collects screen helpers for the UI layer. It hides the system bars, choosing a legacy flag path
 * or a WindowInsetsController path by API level. It also measures the usable screen size, reads a
 * tablet flag and dimen floats from resources by name, pads a root view around display cutouts,
 * converts dp to pixels and maps a HiveOrientation to an ActivityInfo constant. isPortrait,
 * isLandscape and getSystemScreenOrientation all take their answer from getScreenSize, so its
 * rotation correction flows into them.
 */
package com.galvivo.ui

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager

import com.galvivo.core.Logger
import com.galvivo.core.configuration.HiveOrientation

internal object Util {

    // Immersive sticky, fullscreen, hidden navigation with stable layout
    private const val HIVE_UI_FLAGS = 5894

    /**
     * Returns HIVE_UI_FLAGS while systemUI keeps its default 0; any nonzero systemUI is used
     * instead.
     */
    @Deprecated("Setting only for GameActivity. Use hideSystemUI() instead.")
    private val hiveUiFlags: Int
        get() =
            if (systemUI == 0) HIVE_UI_FLAGS
            else systemUI

    /**
     * Read on every access of hiveUiFlags, so a change here affects later calls and listener
     * callbacks already registered.
     */
    var systemUI: Int = 0

    @Deprecated("Setting only for GameActivity. Use hideSystemUI() instead.")
    fun setSystemUiVisibility(view: View?) {
        view?.setSystemUiVisibility(hiveUiFlags)
    }

    @Deprecated("Setting only for GameActivity. Use hideSystemUI() instead.")
    fun setOnSystemUiVisibilityChangeListener(view: View?) {
        view?.run {
            setSystemUiVisibility(this)
            // Reapplies the flags whenever the reported visibility differs from hiveUiFlags, which
            // hides the bars again after the system shows them.
            setOnSystemUiVisibilityChangeListener { visibility ->
                if (visibility != hiveUiFlags) setSystemUiVisibility(view)
            }
        }
    }

    fun hideSystemUI(window: Window?) {
        if (window == null) {
            Logger.w("[Util] hideSystemUI() window is null.")
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Lets content draw under the bars; otherwise the layout keeps reserving space for
            // bars that are hidden.
            window.setDecorFitsSystemWindows(false)
            runCatching {
                window.insetsController?.apply {
                    hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars() or WindowInsets.Type.displayCutout())
                    systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
            }.onFailure {
                Logger.w("[Util] Failed hideSystemUI().\nMessage = ${it.message}")
            }
        } else {
            window.decorView.apply {
                systemUiVisibility = HIVE_UI_FLAGS
                setOnSystemUiVisibilityChangeListener{ visibility ->
                    if (visibility != HIVE_UI_FLAGS) systemUiVisibility = HIVE_UI_FLAGS
                }
            }
        }
    }

    fun getScreenSize(activity: Activity): Point {
        var result: Point? = null
        // On API 30 and above, subtracts navigation bar and cutout insets from the window bounds.
        // The insets are measured ignoring visibility, so hidden bars still count. Example: bounds
        // 1080x2400 with a bottom inset of 126 gives 1080x2274.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.windowManager.currentWindowMetrics.let { metrics ->
                val insets = metrics.windowInsets.getInsetsIgnoringVisibility(
                    WindowInsets.Type.navigationBars() or WindowInsets.Type.displayCutout()
                )
                val insetsWidth = insets.left + insets.right
                val insetsHeight = insets.top + insets.bottom
                val bounds = metrics.bounds
                result = Point(bounds.width() - insetsWidth, bounds.height() - insetsHeight)
                // IF screen width < height while orientation is landscape, rotate 90.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                    val orientation = activity.resources.configuration.orientation
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE && result!!.y >= result!!.x
                        || orientation == Configuration.ORIENTATION_PORTRAIT && result!!.x >= result!!.y
                    ) {
                        result = Point(result!!.y, result!!.x)
                    }
                }
            }
        } else {
            val point = Point()
            (activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getSize(
                point
            )
            result = point
        }
        // Both branches assign result, so the assertion holds.
        return result!!
    }

    fun isPortrait(activity: Activity): Boolean {
        val screenSize = getScreenSize(activity)
        // Equal width and height count as not portrait, so isLandscape is true for a square.
        return screenSize.y > screenSize.x
    }

    fun isLandscape(activity: Activity) = !isPortrait(activity)

    /**
     * Return whether is table.
     */
    fun isTable(context: Context): Boolean {
        // The name is resolved at runtime; if it is not found, getIdentifier returns 0 and
        // getBoolean throws Resources.NotFoundException.
        val basicValueId = context.resources
            .getIdentifier("com_galvivo_sdk_ui_is_tablet", "bool", context.packageName)
        return context.resources.getBoolean(basicValueId)
    }

    /**
     * Return whether is phone.
     */
    fun isMobile(context: Context) = !isTable(context)

    fun getFloat(context: Context, name: String): Float {
        val resourceId = context.resources.getIdentifier(name, "dimen", context.packageName)
        val outValue = TypedValue()
        // References are resolved before the value is read as a float.
        context.resources.getValue(resourceId, outValue, true)
        return outValue.float
    }

    fun setDisplayCutoutNever(rootView: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The padding area shows black, and the content stays inside the cutout's safe insets.
            // rootWindowInsets is null while the view is detached; the resulting exception is
            // caught and logged.
            rootView.setBackgroundColor(Color.BLACK)
            try {
                rootView.rootWindowInsets.displayCutout?.let { displayCutout ->
                    rootView.setPadding(
                        displayCutout.safeInsetLeft,
                        displayCutout.safeInsetTop,
                        displayCutout.safeInsetRight,
                        displayCutout.safeInsetBottom
                    )
                }
            } catch (e: Exception) {
                Logger.w("[Util] setDisplayCutoutNever() \ne: ${e.message}")
            }
        }
    }

    fun setOnDisplayCutoutNever(rootView: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            rootView.setOnApplyWindowInsetsListener { v, insets ->
                setDisplayCutoutNever(v) // reset cutout holes.
                // Returns the insets unchanged, so they still reach the children after the padding
                // is recomputed.
                return@setOnApplyWindowInsetsListener insets
            }
        }
    }

    /**
     * dp를 픽셀로 변환
     */
    fun convertDpToPx(context: Context, dp: Float): Float {
        val resources = context.resources
        val metrics = resources.displayMetrics
        // Scales by display density; for example, 16dp at density 2.75 gives 44px.
        val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics)
        return px
    }

    /**
     * Hive Internal Screen Orientation ( no Include Fixed )
     */
    fun getSystemScreenOrientation(activity: Activity? = null, hiveOrientation: HiveOrientation) =
        when (hiveOrientation) {
            HiveOrientation.LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            HiveOrientation.PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            // With no explicit orientation, the sensor variant of the current screen shape is
            // chosen; without an activity, the orientation follows the activity behind.
            HiveOrientation.UNDEFINED -> {
                activity?.run {
                    if (isPortrait(this))
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                    else
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                } ?: ActivityInfo.SCREEN_ORIENTATION_BEHIND
            }
            HiveOrientation.ALL -> ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        }
}
