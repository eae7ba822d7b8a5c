package com.galvivo.ui

import android.app.Activity
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewTreeObserver
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import android.widget.FrameLayout

import com.galvivo.core.Logger

/**
 * When the soft keyboard is open effects the base view
 * Example1) pushes everything up when EditText Focused
 * Example2) the View is shrunk using Full-Screen mode on Keyboard open
 * Workaround : This class is used to shrink/grow view by user customizing
 */
internal class ViewResizer(activity: Activity) {

    private val mChildOfContent: View?
    private var visibleHeightPrevious = 0
    var observer: ViewTreeObserver? = null
    var listener = OnGlobalLayoutListener { resizeChildOfContent() }

    fun start() {
        resizeChildOfContent()
        if (observer?.isAlive != true) {
            observer = mChildOfContent?.getViewTreeObserver()
        }
        observer?.addOnGlobalLayoutListener(listener)
    }

    fun stop() {
        if (observer?.isAlive != true) {
            observer = mChildOfContent?.getViewTreeObserver()
        }
        observer?.removeOnGlobalLayoutListener(listener)

        val rootViewHeight: Int? = mChildOfContent?.rootView?.height
        mChildOfContent?.layoutParams?.height = rootViewHeight!!
        mChildOfContent?.requestLayout()
        visibleHeightPrevious = rootViewHeight ?: 0
    }

    private fun resizeChildOfContent() {
        runCatching {
            if (mChildOfContent == null) error("mChildOfContent is null")
            val visibleBounds = Rect()
            mChildOfContent.getWindowVisibleDisplayFrame(visibleBounds)

            val visibleHeightCurrent = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)
                visibleBounds.height()
            else
                visibleBounds.top + visibleBounds.height()

            if (visibleHeightCurrent != visibleHeightPrevious) {
                val rootViewHeight = mChildOfContent.rootView.height
                if (rootViewHeight == 0) return
                val heightDiff = rootViewHeight - visibleHeightCurrent

                if (heightDiff > rootViewHeight / 4) {
                    // If the height difference exceeds a quarter of the root view height,
                    // Reduce the height of the content view by the height difference
                    mChildOfContent.layoutParams.height = rootViewHeight - heightDiff
                } else {
                    // Otherwise, set the height to the current visible height
                    mChildOfContent.layoutParams.height = visibleHeightCurrent
                }
                // set mChild's layout height and Update current visible height
                mChildOfContent.requestLayout()
                visibleHeightPrevious = visibleHeightCurrent
            }
        }.onFailure {
            Logger.d("[ViewResizer] ${it.message}")
        }
    }

    init {
        val contentView = activity.findViewById<View>(android.R.id.content) as FrameLayout
        mChildOfContent = contentView.getChildAt(0)
        observer = mChildOfContent?.viewTreeObserver
    }
}
