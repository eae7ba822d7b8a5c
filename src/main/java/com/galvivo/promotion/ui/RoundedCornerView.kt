package com.galvivo.promotion.ui

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import com.galvivo.promotion.PromotionCustomViewRoundedCorner

/** the rounded corner frame whose radius follows the screen: [radius] at a screen side of [baseSize] dp */
class RoundedCornerView : PromotionCustomViewRoundedCorner {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /** [orientation]: Configuration.ORIENTATION_PORTRAIT scales by the screen's width, else by its height */
    fun setScaledCornerSize(orientation: Int, baseSize: Float, radius: Float) {
        val metrics = resources.displayMetrics
        val side = if (orientation == Configuration.ORIENTATION_PORTRAIT) metrics.widthPixels else metrics.heightPixels
        cornerRadius = side * radius / baseSize
        (background as? GradientDrawable)?.cornerRadius = cornerRadius
    }
}
