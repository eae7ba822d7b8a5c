/*
 * Shows a custom review prompt as a full-screen HiveUiActivity and reports the user's choices to a
 * PromotionCustomReviewListener. show stores the listener and launches the activity, passing this
 * object as its lifecycle callbacks. onCreate then builds the layout from the CustomReview data
 * and wires the buttons, each of which calls the listener and finishes the activity. A
 * configuration change recreates the activity, so onCreate runs again and picks the image and
 * layout for the new orientation. Back presses and destruction without finish or recreation report
 * onNext.
 */
package com.galvivo.promotion.ui.customreview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.TextViewCompat
import com.bumptech.glide.Glide
import com.galvivo.core.Logger
import com.galvivo.core.startActivityCatching
import com.galvivo.promotion.R
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.Util
import com.galvivo.ui.effect.setTouchEffect
import com.galvivo.ui.view.HiveTextView
import kotlin.math.roundToInt

class PromotionCustomReview(
    private val parentActivity: Activity,
    private val customReview: CustomReview
) : OnActivityLifecycle() {
    private val TAG = "PromotionCustomReview"

    private var listener: PromotionCustomReviewListener? = null

    var isShowing = false
        private set

    /**
     * The listener is replaced even when the prompt is already showing, so a repeat call redirects
     * callbacks without launching a second activity.
     */
    fun show(listener: PromotionCustomReviewListener) {
        Logger.d(TAG, "[PromotionCustomReview] show")
        this.listener = listener
        if (isShowing) {
            Logger.d(TAG, "[PromotionCustomReview] isShowing")
            return
        }

        val intent = Intent().putExtra(
            "hive_ui_activity_child_style",
            "Promotion"
        )
        HiveUiActivity.launch(parentActivity, intent, this)
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        Logger.d(TAG, "onCreate()")

        // isShowing is set here, not in show, so it only becomes true once the activity has
        // actually been created.
        isShowing = true

        activity.setContentView(R.layout.hive_promotion_custom_review)
        activity.findViewById<HiveTextView>(R.id.titleTextView)?.let {
            it.text = customReview.title
        }
        activity.findViewById<HiveTextView>(R.id.bodyTextView)?.let {
            it.text = customReview.msg
        }
        activity.findViewById<HiveTextView>(R.id.leftButton)?.let {
            runCatching {
                // Turns the layout's pixel text size into sp so it can be the auto-size maximum,
                // e.g. 48px at 480dpi gives 16, making the range 11 to 16 sp in 1 sp steps.
                val textSize = convertPxToDp(activity, it.textSize)
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    it,
                    (textSize * 0.7).roundToInt(),
                    textSize.roundToInt(),
                    1,
                    TypedValue.COMPLEX_UNIT_SP
                )
            }.onFailure {
                // A failure only loses auto-sizing; the label and click handler below are still
                // set.
                Logger.w( "TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration() onFailure")
            }

            it.text = customReview.customButtonMsg
            it.setTouchEffect {
                listener?.onCustom()
                activity.finish()
            }
        }
        activity.findViewById<HiveTextView>(R.id.rightButton)?.let {
            runCatching {
                val textSize = convertPxToDp(activity, it.textSize)
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    it,
                    (textSize * 0.7).roundToInt(),
                    textSize.roundToInt(),
                    1,
                    TypedValue.COMPLEX_UNIT_SP
                )
            }.onFailure {
                Logger.w( "TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration() onFailure")
            }
            it.text = customReview.reviewButtonMsg
            it.setTouchEffect {
                // A blank URL skips opening a link, but onReview still fires and the activity
                // still finishes.
                if (customReview.reviewButtonUrl.isNotBlank()) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(customReview.reviewButtonUrl))
                    // NEW_TASK lets the link open in its own task apart from the prompt activity.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    activity.startActivityCatching(intent) { }
                }
                listener?.onReview()
                activity.finish()
            }
        }
        activity.findViewById<AppCompatImageView>(R.id.close_imageView)?.let {
            it.setOnClickListener {
                listener?.onCancel()
                activity.finish()
            }
        }

        val imageAlignmentRight = customReview.imageAlignmentRight
        val isTable = Util.isTable(activity)
        // Landscape is only considered when Util.isTable is false; either case uses the landscape
        // image and side-by-side alignment.
        val isLand = !isTable && Util.isLandscape(activity)

        activity.findViewById<AppCompatImageView>(R.id.imageView)?.let {
            val imageUrl = if (isLand || isTable) customReview.landImage else customReview.portImage
            if (imageUrl.isNotBlank()) {
                Glide.with(activity).load(imageUrl).into(it)
            } else {
                Logger.w(TAG, "ImageUrl is Blank.")
            }
        }

        if (isLand || isTable) {
            if (imageAlignmentRight) {
                try {
                    val linearLayout = activity.findViewById<LinearLayout>(R.id.linearLayout)
                    // RTL reverses the child order of the LinearLayout, moving the image to the
                    // other side; a missing layout raises an exception, which is only logged.
                    linearLayout.layoutDirection = View.LAYOUT_DIRECTION_RTL
                } catch (e : Exception) {
                    Logger.w(TAG, "onCreate() Exception : ${e.message}")
                }
            }
        }

        // Recreation after a configuration change runs onCreate again, so this keeps onDialogShow
        // to the first creation only.
        if (!isRecreated()) {
            listener?.onDialogShow()
        }
    }

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        Logger.d(TAG, "onConfigurationChanged()")
        // Recreating reruns onCreate, so the image choice and layout direction follow the new
        // orientation.
        activity.recreate()
    }

    override fun onBackPressed(): Boolean {
        Logger.d(TAG, "onBackPressed()")

        listener?.onNext()

        return false
    }

    override fun onDestroy(activity: Activity) {
        Logger.d(TAG, "onDestroy()")
        // Button and close handlers call finish, and configuration changes recreate, so onNext
        // here only covers other destructions, such as the system ending the activity, and is not
        // sent twice.
        if (!isCalledFinish() && !isRecreated()) {
            Logger.d(TAG, "unexpected onDestroy()")
            listener?.onNext()
        }
    }

    /**
     * Divides by densityDpi over the 160 dpi baseline, so text size is scaled by screen density
     * alone.
     */
    private fun convertPxToDp(context: Context, px: Float): Float {
        return px / (context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }
}
