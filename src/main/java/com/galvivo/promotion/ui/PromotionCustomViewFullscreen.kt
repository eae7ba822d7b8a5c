/*
 * Shows a promotion page fullscreen: a web view above a bottom bar of back, forward, refresh and
 * close buttons, tinted from the optional appearance settings. onCreateView inflates the layout,
 * calls showWebView and then initButtons. onCreateWebView looks up the web view and loading views,
 * and the buttons and history listener later act on the web view it returns. The listener set at
 * the end of initButtons decides which buttons are enabled from the web view's history,
 * backUrlIndex and forwardUrlIndex.
 */
package com.galvivo.promotion.ui

import android.app.Activity
import android.graphics.Color
import android.widget.ImageView
import android.widget.LinearLayout
import com.galvivo.core.webview.HiveWebView
import com.galvivo.ui.Resource
import com.galvivo.ui.effect.setTouchEffect

open class PromotionCustomViewFullscreen : PromotionView {
    internal lateinit var btnPrev: ImageView
    internal lateinit var btnNext: ImageView
    internal lateinit var btnRefresh: ImageView
    internal lateinit var btnClose: ImageView
    /**
     * Assigned in onCreateWebView; because it is lateinit, any handler that reads it before then
     * throws.
     */
    private lateinit var myWebView: HiveWebView

    constructor(activity: Activity, url: String) : super(activity, url)

    constructor(activity: Activity, webViewInfo: PromotionView.WebViewInfo, showAlways: String) : super(activity, webViewInfo, showAlways)

    override fun onCreateView(url: String) {
        // Passing this as the root attaches the inflated layout to this view, so the findViewById
        // calls below search it.
        mRoot = inflate(mActivity, Resource.getLayoutId(mActivity, "promotion_customview_v2_full"), this) as PromotionView
        showWebView(url)
        // initButtons runs after showWebView, so the history listener is only installed once
        // showWebView has returned.
        initButtons();
    }

    override fun onCreateWebView(): HiveWebView {
        myWebView = findViewById(Resource.getViewId(mActivity, "promotion_customview_v2_webview"))
        promotion_view_spinner = findViewById(Resource.getViewId(mActivity, "promotion_view_spinner"))
        promotion_customview_loading_progress = findViewById(Resource.getViewId(mActivity, "promotion_customview_v2_loadingbar"))
        return myWebView
    }

    private fun initButtons() {
        // set buttons
        val bottomContainer = findViewById<LinearLayout>(Resource.getViewId(mActivity, "promotion_customview_v2_bottom"))
        btnPrev = findViewById(Resource.getViewId(mActivity, "promotion_customview_v2_btn_prev"))
        btnNext = findViewById(Resource.getViewId(mActivity, "promotion_customview_v2_btn_next"))
        btnRefresh = findViewById(Resource.getViewId(mActivity, "promotion_customview_v2_btn_refresh"))
        btnClose = findViewById(Resource.getViewId(mActivity, "promotion_customview_v2_btn_close"))
        // Colors and click handlers are attached only when appearance is non-null; otherwise the
        // buttons get icons but do nothing when tapped. Color.parseColor throws on a string it
        // cannot parse.
        mWebViewInfo.appearance?.apply {
            bottomContainer.setBackgroundColor(Color.parseColor(navbarColor))
            btnPrev.setColorFilter(Color.parseColor(frameColor))
            btnNext.setColorFilter(Color.parseColor(frameColor))
            btnRefresh.setColorFilter(Color.parseColor(frameColor))
            btnClose.setColorFilter(Color.parseColor(frameColor))

            btnPrev.setTouchEffect(normalColor = Color.parseColor(frameColor)) {
                // goBackOrForward takes a signed step count, so a backUrlIndex of -2 moves back
                // two entries; zero would not move and is skipped.
                if (backUrlIndex != 0) {
                    myWebView.goBackOrForward(backUrlIndex)
                }
            }
            btnNext.setTouchEffect(normalColor = Color.parseColor(frameColor)) {
                if (forwardUrlIndex != 0) {
                    myWebView.goBackOrForward(forwardUrlIndex)
                }
            }
            btnRefresh.setTouchEffect(normalColor = Color.parseColor(frameColor)) {
                myWebView.reload()
            }
            btnClose.setTouchEffect(normalColor = Color.parseColor(frameColor)) {
                // The field is cleared before onClose, so any later history check made through it
                // finds null.
                mWebViewHistoryListener?.apply {
                    mWebViewHistoryListener = null
                }
                buttonClickedListener?.onClose()
            }
        }
        btnPrev.setImageResource(Resource.getDrawableId(mActivity, "promotion_customview_btn_prev_vector"))
        btnNext.setImageResource(Resource.getDrawableId(mActivity, "promotion_customview_btn_next_vector"))
        btnRefresh.setImageResource(Resource.getDrawableId(mActivity, "promotion_customview_btn_refresh_vector"))
        btnClose.setImageResource(Resource.getDrawableId(mActivity, "promotion_customview_btn_close_vector"))
        mWebViewHistoryListener = object : PromotionView.PromotionWebViewHistoryListener {
            override fun checkHistoryAndUpdateButtons() {
                val history = myWebView.copyBackForwardList()
                // With no history there is nowhere to go back or forward to, but reload still
                // makes sense, so only refresh stays enabled.
                if (history.size == 0) {
                    updateButtons(btnPrev, false)
                    updateButtons(btnNext, false)
                    updateButtons(btnRefresh, true)
                    return
                }
                // A missing entry becomes an empty URL, which never matches the error page and
                // falls through to the normal branch.
                val currentUrl: String = history.getItemAtIndex(history.currentIndex)?.url ?: ""
                // On the error page back, forward and refresh are all disabled; close is left
                // unchanged.
                if (currentUrl.contains("hive_error_embed.html")) {
                    updateButtons(btnPrev, false)
                    updateButtons(btnNext, false)
                    updateButtons(btnRefresh, false)
                } else {
                    // Uses the same nonzero test as the click handlers, so a button is enabled
                    // only when its tap would move.
                    if (backUrlIndex == 0) {
                        updateButtons(btnPrev, false)
                    } else {
                        updateButtons(btnPrev, true)
                    }
                    if (forwardUrlIndex == 0) {
                        updateButtons(btnNext, false)
                    } else {
                        updateButtons(btnNext, true)
                    }
                    updateButtons(btnRefresh, true)
                }
            }
        }
    }






    /**
     * Sets the enabled flag and retints the icon. If appearance or the matching color is null,
     * only the enabled flag changes and the old tint stays.
     */
    private fun updateButtons(view: ImageView, isEnabled: Boolean) {
        view.isEnabled = isEnabled
        if (isEnabled) {
            mWebViewInfo.appearance?.frameColor?.let { view.setColorFilter(Color.parseColor(it)) }
        } else {
            mWebViewInfo.appearance?.navbarButtonInactiveColor?.let { view.setColorFilter(Color.parseColor(it)) }
        }
    }

}
