/*
 * A FrameLayout with a rounded GradientDrawable as its own background that also clips its children
 * to that shape, so anything placed inside it has rounded corners. Each constructor calls init.
 * The radius defaults to 15dp, and the round styleable attribute can override it.
 */
package com.galvivo.promotion

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout

@Suppress("ProtectedInFinal")
open class PromotionCustomViewRoundedCorner : FrameLayout {

    protected var cornerRadius: Float = 0.toFloat()
    private val CORNER_RADIUS = 15.0f

    constructor(context: Context) : super(context) {
        init(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(context, attrs, defStyle)
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {
        val metrics = context.resources.displayMetrics
        // For example, at a display density of 2.0, 15dp becomes 30px.
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CORNER_RADIUS, metrics)

        val typedArray =
            context.theme.obtainStyledAttributes(attrs, R.styleable.PromotionViewRoundedCorner, 0, 0)
        try {
            // When the round attribute is absent, or attrs is null, getDimension returns the dp
            // default computed above.
            cornerRadius =
                typedArray.getDimension(R.styleable.PromotionViewRoundedCorner_round, cornerRadius)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Recycled in finally so the TypedArray is released even if reading it fails.
            typedArray.recycle()
        }

        setLayerType(View.LAYER_TYPE_HARDWARE, null)

        val shape = GradientDrawable()
        shape.cornerRadius = cornerRadius
        background = shape
        // Clipping follows the background drawable's outline, so the shape must be set before this
        // line.
        clipToOutline = true
    }
}
