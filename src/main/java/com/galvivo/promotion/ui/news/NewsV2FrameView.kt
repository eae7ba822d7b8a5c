/*
 * Shows a news web page inside a rounded-corner frame with a back button and a bottom "force" bar.
 * When isForced is true the bar is invisible. Otherwise, after the first layout pass, the frame is
 * padded at the bottom by the bar's measured height. Touches on the force layout switch isOnForce
 * and swap the on/off animated drawables and text colours. A release inside the layout notifies
 * NewsV2Activity.onForceListener and finishes the activity, but only when the host is a
 * NewsV2Activity. isForced is saved as a string in SavedState, and restoring it runs the
 * back-button and force-layout setup again.
 */
package com.galvivo.promotion.ui.news

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.customview.view.AbsSavedState
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.galvivo.promotion.R
import com.galvivo.promotion.ui.RoundedCornerView
import com.galvivo.ui.Resource
import com.galvivo.ui.Util
import com.galvivo.ui.view.HiveAnimationButton
import org.json.JSONObject

class NewsV2FrameView(
    activity: Activity,
    var isForced: Boolean = true,
    url: String = "",
    basePostData: JSONObject? = null,
    showBackButton: Boolean = true
) : NewsV2View(activity, url, basePostData, showBackButton) {

    lateinit var roundedCornerView: RoundedCornerView
    lateinit var bottomLayout: ConstraintLayout
    private lateinit var backBtn: AppCompatImageView
    private lateinit var forceBtn: AppCompatImageView
    private lateinit var forceTextView: AppCompatTextView
    /**
     * True while the force control shows its "on" look; every branch checks it first, so an
     * animation plays only when the state actually changes.
     */
    private var isOnForce: Boolean = false

    init {
        // viewType is assigned before initialize() so that it is already set while the base view
        // initializes.
        viewType = ViewType.FrameView
        initialize()
    }

    override fun onCreateView() {
        (inflate(activity, R.layout.news_frame_view, this) as ViewGroup).also { rootGroup ->
            roundedCornerView = rootGroup.findViewById(R.id.rounded_corner)
            bottomLayout = rootGroup.findViewById(R.id.contentLayout_bottom)
            webView = rootGroup.findViewById(R.id.webView)
            forceTextView = findViewById(R.id.forceTextView)
            forceBtn = findViewById(R.id.forceBtn)
        }
        initBackButton()
        initForceLayout()
        // Both orientations use the same scale; only the first two arguments to
        // setScaledCornerSize depend on portrait versus landscape.
        val scale = 8.5f
        if (Util.isPortrait(activity)) {
            roundedCornerView.setScaledCornerSize(1, 439f, scale)
        } else {
            roundedCornerView.setScaledCornerSize(0, 456f, scale)
        }
    }

    private fun initBackButton() {
        rootView.findViewById<HiveAnimationButton>(R.id.back_imageView).also {
            it.setOnClickedListener(object : HiveAnimationButton.OnClickedListener {
                override fun onClick() {
                    onBackPressed()
                }
            })
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            it.visibility = if (showBackButton) VISIBLE else INVISIBLE
            backBtn = it
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initForceLayout() {
        bottomLayout.visibility = if (isForced) INVISIBLE else VISIBLE
        bottomLayout.viewTreeObserver.also { observer ->
            if (observer.isAlive) {
                observer.addOnGlobalLayoutListener(object :
                    ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        if (observer.isAlive) {
                            // The listener removes itself on its first callback, so the padding is
                            // applied once for each registration; every updateView call registers
                            // a new one.
                            observer.removeOnGlobalLayoutListener(this)
                        }
                        if (!isForced) {
                            // When the bar is visible, bottom padding equal to its height keeps
                            // the frame's content from sitting under it.
                            roundedCornerView.setPadding(0, 0, 0, bottomLayout.measuredHeight)
                        }
                    }
                })
            }
        }

        val scaledDensity = resources.displayMetrics.scaledDensity
        val px = Util.getScreenSize(activity)
        val forceTextViewRatio = Util.getFloat(activity, "promotion_news_force_textView_height_percent")
        // TextView.textSize is in sp, so dividing pixels by scaledDensity makes the rendered text
        // height that fraction of the screen's y size, e.g. 2000 × 0.02 = 40 px, and 40 / 2.5 = 16
        // sp.
        val fontSize = px.y * forceTextViewRatio / scaledDensity
        forceTextView.textSize = fontSize
        forceTextView.text = Resource.getString("hive_promotion_style_banner")

        // The force action fires only when the touch is released inside the layout
        findViewById<ConstraintLayout>(R.id.forceLayout).setOnTouchListener { v, event ->
            val action = event.action
            when (action) {
                // Returning true here consumes the gesture, so this listener keeps receiving its
                // MOVE and UP events.
                MotionEvent.ACTION_DOWN -> {
                    if (!isOnForce) {
                        isOnForce = true
                        startForceOnAnimation()
                    }
                    true
                }
                MotionEvent.ACTION_MOVE -> {
                    // Dragging out of the layout turns the control off, and dragging back in turns
                    // it on again.
                    if (isViewInside(v, event)) {
                        if (!isOnForce) {
                            isOnForce = true
                            startForceOnAnimation()
                        }
                    } else {
                        if (isOnForce) {
                            isOnForce = false
                            startForceOffAnimation()
                        }
                    }
                    true
                }
                MotionEvent.ACTION_UP -> {
                    // A release only counts if the finger was still inside when it lifted;
                    // otherwise the control has already been switched off.
                    if (isOnForce) {
                        isOnForce = false
                        startForceOffAnimation()
                        if (isViewInside(v, event)) {
                            // The callback and finish run 100 ms later, after the off animation
                            // has started; hosts that are not NewsV2Activity get no callback.
                            postDelayed({
                                if (activity is NewsV2Activity) {
                                    NewsV2Activity.onForceListener?.onClickedForceButton((activity as NewsV2Activity).data.type)

                                    (activity as NewsV2Activity).finish()
                                }
                            }, 100)
                        }
                    }
                    true
                }
                else -> false
            }
        }
    }

    /**
     * Setting a new touch listener replaces the old one, but each call also adds another one-shot
     * layout listener.
     */
    private fun updateView() {
        initBackButton()
        initForceLayout()
    }

    /**
     * MotionEvent x/y are relative to the touched view, and the bounds are inclusive: with a width
     * of 300, x = 300 counts as inside and x = 300.5 does not. A null view is always outside.
     */
    private fun isViewInside(view: View?, motionEvent: MotionEvent): Boolean {
        if (view == null) {
            return false
        } else {
            if (motionEvent.x < 0 || motionEvent.y < 0
                || motionEvent.x > view.measuredWidth || motionEvent.y > view.measuredHeight) {
                return false
            }

            return true
        }
    }

    /**
     * If the drawable cannot be created, the image stays as it is, but the text colour still
     * changes; a missing newsOnColor in the theme falls back to black.
     */
    private fun startForceOnAnimation() {
        val id = Resource.getDrawableId(activity, "promotion_news_force_from_off_to_on")
        val forceOnAnimation = AnimatedVectorDrawableCompat.create(activity, id)
        forceOnAnimation?.let {
            forceBtn.setImageDrawable(forceOnAnimation)
            forceOnAnimation.start()
        }
        val typedArray = activity.theme.obtainStyledAttributes(R.styleable.NewsColorStyle)
        val onColor = typedArray.getColor(R.styleable.NewsColorStyle_newsOnColor, Color.BLACK)
        forceTextView.setTextColor(onColor)
    }

    /**
     * Mirrors startForceOnAnimation with the off drawable and newsOffColor, which also defaults to
     * black.
     */
    private fun startForceOffAnimation() {
        val id = Resource.getDrawableId(activity, "promotion_news_force_from_on_to_off")
        val forceOffAnimation = AnimatedVectorDrawableCompat.create(activity, id)
        forceOffAnimation?.let {
            forceBtn.setImageDrawable(forceOffAnimation)
            forceOffAnimation.start()
        }
        val typedArray = activity.theme.obtainStyledAttributes(R.styleable.NewsColorStyle)
        val offColor = typedArray.getColor(R.styleable.NewsColorStyle_newsOffColor, Color.BLACK)
        forceTextView.setTextColor(offColor)
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        // With no parent state, null is returned and isForced is not saved.
        if (superState != null) {
            return SavedState(superState).also {
                it.isForced = isForced.toString()
            }
        }
        return superState
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is SavedState) {
            super.onRestoreInstanceState(state.superState)
            // A missing value falls back to true, the constructor default; any string other than a
            // case-insensitive "true" gives false.
            isForced = state.isForced?.toBoolean() ?: true
            updateView()
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    class SavedState : AbsSavedState {

        var isForced: String? = null

        constructor(superState: Parcelable) : super(superState)

        /**
         * Reads isForced in the same position writeToParcel writes it, right after the parent
         * state.
         */
        constructor(parcel: Parcel, loader: ClassLoader?) : super(parcel, loader) {
            isForced = parcel.readString()
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            dest.writeString(isForced)
        }

        companion object {

            @JvmField
            val CREATOR = object : Parcelable.ClassLoaderCreator<SavedState> {

                override fun createFromParcel(source: Parcel): SavedState {
                    return SavedState(source, null)
                }

                override fun createFromParcel(source: Parcel, loader: ClassLoader): SavedState {
                    return SavedState(source, loader)
                }

                override fun newArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
