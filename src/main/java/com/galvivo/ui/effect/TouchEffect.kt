package com.galvivo.ui.effect

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

/**
 * Black at alpha 66 of 255, so the pressed tint covers about 26% (66 / 255 ≈ 0.26).
 */
private val DEFAULT_TOUCH_COLOR = android.graphics.Color.argb(66, 0, 0, 0)

/** what a touched view does: [onClick] on release, [onPressed] while it is held */
interface TouchAction {
    fun onClick(view: View)
    fun onPressed(view: View, pressed: Boolean) {}
}

/**
 * Tints the view while it is pressed and calls the click listener on release.
 *
 * @param color tint while pressed; [touchColor], [clickEffectColor] and [rectColor] name the same
 * @param mode how the tint blends with an image
 * @param normalColor tint at rest
 * @param onClickListener the same as [onClick]
 */
fun View.setTouchEffect(
    color: Int = DEFAULT_TOUCH_COLOR,
    mode: PorterDuff.Mode = PorterDuff.Mode.SRC_ATOP,
    rectColor: Int? = null,
    normalColor: Int? = null,
    touchColor: Int? = null,
    clickEffectColor: Int? = null,
    onClickListener: ((View) -> Unit)? = null,
    onClick: ((View) -> Unit)? = null
) {
    // The first non-null wins: touchColor, then clickEffectColor, then rectColor, then color.
    val pressedColor = touchColor ?: clickEffectColor ?: rectColor ?: color
    val click = onClick ?: onClickListener
    setTouchEffect(object : TouchAction {
        private var restingBackground: Drawable? = null
        override fun onClick(view: View) { click?.invoke(view) }
        override fun onPressed(view: View, pressed: Boolean) {
            // For a TextView, tint replaces the background with a ColorDrawable. With no
            // normalColor, the background at rest is kept on press and put back on release instead
            // of being cleared.
            if (pressed && normalColor == null && view is TextView) restingBackground = view.background
            if (!pressed && normalColor == null && view is TextView) view.background = restingBackground
            else view.tint(if (pressed) pressedColor else normalColor, mode)
        }
    })
    // Applies the resting tint at once. A null normalColor clears any tint.
    tint(normalColor, mode)
}

@SuppressLint("ClickableViewAccessibility")
fun View.setTouchEffect(touchAction: TouchAction) {
    setOnTouchListener { view, event ->
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> touchAction.onPressed(view, true)
            // ACTION_CANCEL also releases, so a press taken over by a parent does not stay tinted.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> touchAction.onPressed(view, false)
        }
        // Returning false leaves the event to the view, so its own click handling still fires the
        // listener below on release.
        false
    }
    setOnClickListener { touchAction.onClick(it) }
}

/** fades the view from [from] to [to] while it is pressed and calls [onClick] on release */
@SuppressLint("ClickableViewAccessibility")
fun View.setVisibleEffect(from: Float, to: Float, onClick: (View) -> Unit) {
    alpha = from
    setTouchEffect(object : TouchAction {
        override fun onClick(view: View) = onClick(view)
        override fun onPressed(view: View, pressed: Boolean) {
            // Each press or release starts a new 100 ms fade from wherever the alpha stands now.
            view.animate().alpha(if (pressed) to else from).setDuration(100L).start()
        }
    })
}

private fun View.tint(color: Int?, mode: PorterDuff.Mode) {
    when (this) {
        is ImageView -> if (color == null) clearColorFilter() else setColorFilter(color, mode)
        is TextView -> if (color == null) background?.clearColorFilter() else background = ColorDrawable(color)
        else -> if (color == null) foreground = null else foreground = ColorDrawable(color).apply { colorFilter = PorterDuffColorFilter(color, mode) }
    }
}

/**
 * Turns the text or background colour of [view] from [colorOff] to [colorOn] and back.
 */
class ColorAnimation(private val view: View, private val colorOn: Int, private val colorOff: Int, private val durationMs: Long) {
    private var animator: ValueAnimator? = null

    fun startChangeAnimation() = animate(colorOff, colorOn)

    fun startReverseAnimation() = animate(colorOn, colorOff)

    private fun animate(from: Int, to: Int) {
        // A running animation is cancelled first so that two animators never write the colour at
        // once. The new one starts at from, not at the current colour.
        animator?.cancel()
        animator = ValueAnimator.ofObject(ArgbEvaluator(), from, to).apply {
            duration = durationMs
            addUpdateListener {
                val color = it.animatedValue as Int
                if (view is TextView) view.setTextColor(color) else view.setBackgroundColor(color)
            }
            start()
        }
    }
}
