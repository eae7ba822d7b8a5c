/*
 * Builds a banner-style promotion view that hosts a web view above a bottom bar of previous, next,
 * refresh and close buttons. onCreateView inflates the layout, calls showWebView and then
 * initButtons, and onCreateWebView pulls the web view and loading widgets out of that inflated
 * layout. Button tints and click handlers come from the optional appearance settings in
 * mWebViewInfo. A history listener reads the web view's back-forward list to enable, disable and
 * tint the buttons, using the inherited backUrlIndex and forwardUrlIndex.
 */
package com.galvivo.promotion.ui

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.galvivo.core.webview.HiveWebView
import com.galvivo.ui.Resource
import com.galvivo.ui.effect.setTouchEffect

/**
 * The four button fields are lateinit and are assigned in initButtons, so reading them before
 * onCreateView has run throws.
 */
class PromotionCustomViewBanner : PromotionView {

    internal lateinit var btnPrev: ImageView
    internal lateinit var btnNext: ImageView
    internal lateinit var btnRefresh: ImageView
    internal lateinit var btnClose: ImageView
    /**
     * Assigned in onCreateWebView; the click handlers and the history listener read it when they
     * run.
     */
    private lateinit var myWebView: HiveWebView

    constructor(activity: Activity, url: String) : super(activity, url)

    constructor(
        activity: Activity,
        webViewInfo: WebViewInfo,
        showAlways: String
    ) : super(activity, webViewInfo, showAlways)

    /**
     * Inflation has to come first, because the findViewById lookups in onCreateWebView and
     * initButtons search inside the inflated layout.
     */
    internal override fun onCreateView(url: String) {
        mRoot = View.inflate(
            mActivity,
            Resource.getLayoutId(mActivity, "promotion_customview_v2_banner"),
            this
        ) as PromotionView
        showWebView(url)
        initButtons()
    }

    override fun onCreateWebView(): HiveWebView {
        myWebView =
            findViewById(Resource.getViewId(mActivity, "promotion_customview_v2_webview"))
        // Stores the spinner and progress bar in inherited fields, so these ids must exist in the
        // inflated layout.
        promotion_view_spinner =
            findViewById(Resource.getViewId(mActivity, "promotion_view_spinner"))
        promotion_customview_loading_progress =
            findViewById(Resource.getViewId(mActivity, "promotion_customview_v2_loadingbar"))

        return myWebView
    }

    private fun initButtons() {
        val bottomNavView: LinearLayout =
            findViewById(Resource.getViewId(mActivity, "promotion_customview_v2_bottom"))
        val bottomNavBg: LinearLayout =
            findViewById(Resource.getViewId(mActivity, "promotion_customview_v2_bg"))

        btnPrev =
            findViewById(Resource.getViewId(mActivity, "promotion_customview_v2_btn_prev"))
        btnNext =
            findViewById(Resource.getViewId(mActivity, "promotion_customview_v2_btn_next"))
        btnRefresh =
            findViewById(Resource.getViewId(mActivity, "promotion_customview_v2_btn_refresh"))
        btnClose =
            findViewById(Resource.getViewId(mActivity, "promotion_customview_v2_btn_close"))

        // Colors and every click handler are set only inside this block, so without appearance
        // data the buttons get icons but no handlers.
        mWebViewInfo.appearance?.let {
            // The bar background's current drawable is cast to GradientDrawable, so its shape
            // keeps its form while the frame color fills it.
            val bottomNavGradientDrawable = bottomNavBg.background.current as GradientDrawable
            bottomNavGradientDrawable.setColor(Color.parseColor(it.frameColor))
            bottomNavView.setBackgroundColor(Color.parseColor(it.navbarColor))

            btnPrev.setColorFilter(Color.parseColor(it.frameColor))
            btnNext.setColorFilter(Color.parseColor(it.frameColor))
            btnRefresh.setColorFilter(Color.parseColor(it.frameColor))
            btnClose.setColorFilter(Color.parseColor(it.frameColor))

            // WebView.goBackOrForward takes a number of steps, so a zero index is skipped because
            // it would stay on the current page.
            btnPrev.setTouchEffect(touchColor = Color.parseColor(it.frameColor)) {
                if (backUrlIndex != 0) {
                    myWebView.goBackOrForward(backUrlIndex)
                }
            }

            btnNext.setTouchEffect(touchColor = Color.parseColor(it.frameColor)) {
                if (forwardUrlIndex != 0) {
                    myWebView.goBackOrForward(forwardUrlIndex)
                }
            }

            btnRefresh.setTouchEffect(touchColor = Color.parseColor(it.frameColor)) {
                myWebView.reload()
            }

            // Clears the history listener before reporting the close, then calls onClose only if a
            // click listener is set.
            btnClose.setTouchEffect(touchColor = Color.parseColor(it.frameColor)) {
                mWebViewHistoryListener?.let {
                    mWebViewHistoryListener = null
                }

                buttonClickedListener?.onClose()
            }
        }

        // Icons are set whether or not appearance data exists.
        btnPrev.setImageResource(
            Resource.getDrawableId(
                mActivity,
                "promotion_customview_btn_prev_vector"
            )
        )
        btnNext.setImageResource(
            Resource.getDrawableId(
                mActivity,
                "promotion_customview_btn_next_vector"
            )
        )
        btnRefresh.setImageResource(
            Resource.getDrawableId(
                mActivity,
                "promotion_customview_btn_refresh_vector"
            )
        )
        btnClose.setImageResource(
            Resource.getDrawableId(
                mActivity,
                "promotion_customview_btn_close_vector"
            )
        )

        // The listener rebuilds all three navigation states from the web view each time
        // checkHistoryAndUpdateButtons is called.
        mWebViewHistoryListener = object :
            PromotionWebViewHistoryListener {

            override fun checkHistoryAndUpdateButtons() {
                val list = myWebView.copyBackForwardList()

                // With an empty history there is nowhere to move, but refresh stays enabled.
                if (list.size == 0) {
                    updateButtons(btnPrev, false)
                    updateButtons(btnNext, false)
                    updateButtons(btnRefresh, true)

                    return
                }

                // On the embedded error page all navigation buttons are disabled
                val item = list.getItemAtIndex(list.currentIndex)
                // A null item or null URL counts as not being the error page.
                val isEmbedError = item?.url?.contains("hive_error_embed.html") ?: false

                if (isEmbedError) {
                    updateButtons(btnPrev, false)
                    updateButtons(btnNext, false)
                    updateButtons(btnRefresh, false)

                    return
                }

                // This matches the click guard: previous is enabled exactly when backUrlIndex is
                // non-zero, for example -1.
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

    /**
     * Applies the enabled state together with a tint: the frame color when enabled and the
     * inactive navbar color when disabled. Both colors are read from appearance on each call.
     */
    private fun updateButtons(
        view: ImageView,
        isEnabled: Boolean
    ) {
        view.isEnabled = isEnabled
        if (isEnabled) {
            view.setColorFilter(Color.parseColor(mWebViewInfo.appearance?.frameColor))
        } else {
            view.setColorFilter(Color.parseColor(mWebViewInfo.appearance?.navbarButtonInactiveColor))
        }
    }
}
