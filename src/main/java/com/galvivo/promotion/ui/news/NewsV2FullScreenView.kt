/*
 * Shows a news web page full screen with back and close buttons. onCreateView inflates the layout,
 * binds webView and wires both buttons. Back goes through onBackPressed and is hidden, keeping its
 * space, when showBackButton is false. Close finishes the host activity directly.
 */
package com.galvivo.promotion.ui.news

import android.app.Activity
import android.view.ViewGroup
import com.galvivo.promotion.R
import com.galvivo.ui.Util
import com.galvivo.ui.view.HiveAnimationButton
import org.json.JSONObject

class NewsV2FullScreenView(
    activity: Activity,
    url: String = "",
    basePostData: JSONObject? = null,
    showBackButton: Boolean = true
)
    : NewsV2View(activity, url, basePostData, showBackButton) {

    private lateinit var rootGroup: ViewGroup
    private lateinit var backBtn: HiveAnimationButton
    private lateinit var closeBtn: HiveAnimationButton

    init {
        viewType = ViewType.FullScreenView
        initialize()
    }

    override fun onCreateView() {
        rootGroup = inflate(activity, R.layout.news_v2_fullscreen_view, this) as ViewGroup
        webView = rootGroup.findViewById(R.id.webView)
        initBackButton()
        initCloseButton()
    }

    /**
     * rootGroup is lateinit and assigned in onCreateView, so attaching the view before that runs
     * would throw.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Applies Util's display-cutout settings to the root group each time the view is attached.
        Util.setDisplayCutoutNever(rootGroup)
        Util.setOnDisplayCutoutNever(rootGroup)
    }

    private fun initBackButton() {
        rootGroup.findViewById<HiveAnimationButton>(R.id.back_imageView).also {
            it.setOnClickedListener(object : HiveAnimationButton.OnClickedListener {
                override fun onClick() {
                    onBackPressed()
                }
            })
            it.visibility = if (showBackButton) VISIBLE else INVISIBLE
            backBtn = it
        }
    }

    private fun initCloseButton() {
        rootGroup.findViewById<HiveAnimationButton>(R.id.close_imageView).also {
            it.setOnClickedListener(object : HiveAnimationButton.OnClickedListener {
                override fun onClick() {
                    // Closes the activity directly, skipping the back handling used by the back
                    // button.
                    activity.finish()
                }
            })
            closeBtn = it
        }
    }
}
