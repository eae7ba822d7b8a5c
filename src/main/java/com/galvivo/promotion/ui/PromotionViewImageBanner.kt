/*
 * Shows a promotion as a single image banner loaded with Glide rather than as web content.
 * onCreateView inflates the banner layout, hides the web view, top bar and spinner, wires the
 * touch handlers, schedules text sizing for after measurement, and leaves the view INVISIBLE.
 * show() picks an orientation-specific image URL and hands the load result to
 * PromotionViewImageBannerShow2. The force and close buttons follow the same pressed/unpressed
 * touch pattern: they swap animated vector drawables and report to buttonClickedListener, which is
 * then cleared. reCreate rebuilds the whole layout and reloads the image.
 */
package com.galvivo.promotion.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Configuration
import android.os.SystemClock
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.bumptech.glide.Glide
import com.galvivo.core.getResourceContext
import com.galvivo.core.webview.HiveWebView
import com.galvivo.promotion.PromotionCustomViewRoundedCorner
import com.galvivo.promotion.R
import com.galvivo.ui.Resource
import com.galvivo.ui.Util

@Suppress("JoinDeclarationAndAssignment")
@SuppressLint("ViewConstructor")
class PromotionViewImageBanner : PromotionView {
    /**
     * Days for the "don't show again" text; -1 means none was given. updateForceTextIfBanner
     * treats anything outside 1..7 as 1, which keeps the layout's default force text.
     */
    private var mDontShowAgainPeriod = -1
    private lateinit var imageView: ImageView
    private lateinit var forceBtn: AppCompatImageView
    private lateinit var closeBtn: AppCompatImageView
    /**
     * Pressed state of the force button, so each on/off animation starts only on a state change
     * and not on every MOVE event.
     */
    private var isOnForce = false
    /**
     * Pressed state of the close button, with the same role as isOnForce.
     */
    private var isOnClose = false
    /**
     * elapsedRealtime of the last accepted image tap. Only accepted taps update it.
     */
    private var mLastClickTime: Long = 0
    private lateinit var forceTextView: TextView
    private lateinit var remainTimeTitleTextView: TextView
    private lateinit var remainTimeTextView: TextView

    constructor(activity: Activity, webViewInfo: WebViewInfo, showAlways: String) : super(activity, webViewInfo, showAlways)

    constructor(activity: Activity, webViewInfo: WebViewInfo, showAlways: String, dontShowAgainPeriod: Int) : this(activity, webViewInfo, showAlways) {
        mDontShowAgainPeriod = dontShowAgainPeriod

        // forceTextView is lateinit and is assigned by drawOutline during onCreateView, so it must
        // already be set when this line runs.
        updateForceTextIfBanner(webViewInfo, forceTextView, mDontShowAgainPeriod)
    }

    interface PromotionViewImageBannerListener {
        fun onTouch(webViewInfo: WebViewInfo)
        fun onLoadingComplete(webViewInfo: WebViewInfo)
    }

    /**
     * Assigned only when a non-null listener is passed. The image tap handler checks isInitialized
     * before calling it.
     */
    internal lateinit var promotionViewImageViewBanner: PromotionViewImageBannerListener

    /**
     * Passing null leaves any earlier listener in place.
     */
    fun setOnPromotionViewImageBannerListener(listener: PromotionViewImageBannerListener?) {
        listener?.let {
            promotionViewImageViewBanner = it
        }
    }

    /**
     * forceBtn and forceTextView are assigned in drawOutline, after setAutoTextSize is called.
     * This works because setAutoTextSize only reads them later, inside a pre-draw callback.
     */
    override fun onCreateView(url: String) {
        val resourceContext = getResourceContext(mActivity)
        mRoot = View.inflate(resourceContext, Resource.getLayoutId(resourceContext, "promotion_view_banner"), this) as PromotionView
        imageView = mRoot.findViewById(Resource.getViewId(mActivity, "promotion_view_custom_imageview"))
        mWebView = HiveWebView(mActivity)
        remainTimeTitleTextView = mRoot.findViewById(Resource.getViewId(mActivity, "remain_time_title_textView"))
        remainTimeTextView = mRoot.findViewById(Resource.getViewId(mActivity, "remain_time_textView"))

        setupImageView()
        drawRemainTimeLayout()
        drawOutline(mWebViewInfo)

        setAutoTextSize()

        // Public self-reference, reset each time the layout is rebuilt.
        imageBannerInstance = this

        // INVISIBLE, unlike GONE, still measures the children, so forceBtn can get a height for
        // the pre-draw text sizing.
        visibility = INVISIBLE
    }

    /**
     * A new button height after rotation needs a fresh pre-draw listener to rescale the text. The
     * force text is reapplied from the stored period.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        setAutoTextSize()
        updateForceTextIfBanner(mWebViewInfo, forceTextView, mDontShowAgainPeriod)
    }

    /**
     * Returns the layout's own web view but keeps it GONE, because this banner only shows an
     * image.
     */
    override fun onCreateWebView(): HiveWebView {
        val webView: HiveWebView = mRoot.findViewById(Resource.getViewId(mActivity, "promotion_view_custom_webview"))
        webView.visibility = GONE
        return webView
    }

    private fun setupImageView() {
        val layout: ConstraintLayout = mRoot.findViewById(Resource.getViewId(mActivity, "promotion_view_banner_child_layout"))
        // Wrap content lets the child layout take its size from the image instead of a fixed size.
        layout.layoutParams.width = ConstraintLayout.LayoutParams.WRAP_CONTENT
        layout.layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
        val topView: PromotionCustomViewRoundedCorner = mRoot.findViewById(Resource.getViewId(mActivity, "promotion_view_banner_child_layout_top"))
        topView.visibility = GONE
        val webView: WebView = mRoot.findViewById(Resource.getViewId(mActivity, "promotion_view_custom_webview"))
        webView.visibility = GONE

        promotion_view_spinner = mRoot.findViewById(Resource.getViewId(mActivity, "promotion_view_spinner"))
        promotion_view_spinner?.visibility = GONE

        // Taps are taken on ACTION_UP and debounced. For example, an UP at 5000 ms is accepted,
        // one at 5600 ms is dropped (600 < 1000), and one at 6100 ms is accepted, because the
        // dropped tap did not move mLastClickTime.
        imageView.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < MIN_CLICK_INTERVAL) {
                    return@setOnTouchListener false
                }
                mLastClickTime = SystemClock.elapsedRealtime()
                if (this::promotionViewImageViewBanner.isInitialized) {
                    promotionViewImageViewBanner.onTouch(mWebViewInfo)
                }
            }
            // need to return true value. if return false value, imageView will ignore other touch event after ACTION_DOWN event
            true
        }
        imageView.visibility = VISIBLE
    }

    /**
     * Uses portImageUrl in portrait and landImageUrl otherwise, and falls back to imageUrl when
     * the chosen one is null or blank. If bannerDetail is null, imageUrl is null and that null is
     * passed to Glide and to the listener.
     */
    override fun show() {
        val bannerDetail = mWebViewInfo.bannerDetail

        val imageUrl: String? = bannerDetail?.let {
            val imgUrl = if (Util.isPortrait(mActivity)) {
                it.portImageUrl
            } else {
                it.landImageUrl
            }

            if (imgUrl.isNullOrBlank()) {
                it.imageUrl
            } else {
                imgUrl
            }
        }

        // Network loading is allowed (not cache-only) with a 3000 ms timeout. Success or failure
        // is reported to PromotionViewImageBannerShow2 together with the URL that was used.
        Glide.with(mActivity).load(imageUrl).onlyRetrieveFromCache(false).timeout(3000).listener(PromotionViewImageBannerShow2(imageUrl,
            this)).into(imageView)
    }

    /**
     * Removes the children without requesting a layout, then inflates again into this view. That
     * reassigns every lateinit view field and re-registers the listeners before the image is
     * reloaded. A null mUrl becomes an empty string.
     */
    override fun reCreate() {
        this.removeAllViewsInLayout()
        onCreateView(mUrl ?: "")
        show()
    }

    /**
     * The section is only ever made visible here, never hidden. A fresh inflate, as in reCreate,
     * is what resets it. The flag must be exactly lowercase "y".
     */
    private fun drawRemainTimeLayout() {
        // 노출 여부, 이벤트기간 타이틀, 남은 시간 중 하나라도 값이 없으면 레이아웃이 보이지 않게 합니다.
        if (!TextUtils.equals("y", mWebViewInfo.bannerDetail?.eventPeriod?.visiable)) return

        val remainTimeTitle = mWebViewInfo.bannerDetail?.eventPeriod?.message
        if (remainTimeTitle.isNullOrBlank()) return

        val remainTime = mWebViewInfo.bannerDetail?.eventPeriod?.time
        if (remainTime.isNullOrBlank()) return

        mRoot.findViewById<ConstraintLayout>(Resource.getViewId(mActivity, "promotion_banner_remain_time_layout")).visibility =
            VISIBLE

        remainTimeTitleTextView.text = remainTimeTitle
        remainTimeTextView.text = remainTime
    }

    /**
     * Each call adds one listener, which removes itself after the first frame in which forceBtn
     * has a height. For example, a phone with forceBtn 120 px high and scaledDensity 3 gives 120 ×
     * 0.46 / 3 = 18.4 sp for the force text and 18.4 × 0.86 ≈ 15.8 sp for both remain-time texts.
     */
    private fun setAutoTextSize() {
        // Adding a listener to an observer that is no longer alive throws IllegalStateException,
        // so both the add and the remove are guarded.
        if (viewTreeObserver.isAlive) {
            viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // Keep waiting (return true) until forceBtn has been measured.
                    if (forceBtn.measuredHeight == 0) {
                        return true
                    }
                    if (viewTreeObserver.isAlive) {
                        viewTreeObserver.removeOnPreDrawListener(this)
                    }

                    // 패드 o, x 여부에 따른 텍스트 사이즈 값 처리
                    val isTablet = resources.getBoolean(R.bool.com_galvivo_sdk_ui_is_tablet)
                    val textSizeRatioForceBtn = if (isTablet) 0.55f else 0.46f // force 버튼의 height 비율
                    val textSizeRatioReTimer = if (isTablet) 0.9f else 0.86f // textsize ration. force 텍스트 기준

                    // make the textSize of textView to textSizeRatio of the height of forceBtn in pixels
                    // The size of the remaining time's textSize it is { the size of the text in Force } times { textSizeRatioReTimer }.
                    val textSize = forceBtn.measuredHeight * textSizeRatioForceBtn / resources.displayMetrics.scaledDensity
                    forceTextView.textSize = textSize
                    remainTimeTitleTextView.textSize = textSize * textSizeRatioReTimer
                    remainTimeTextView.textSize = textSize * textSizeRatioReTimer

                    // False cancels this frame, so the next pass lays out with the new text sizes.
                    return false
                }
            })
        }
    }

    private fun drawOutline(webViewInfo: WebViewInfo) {
        val forceLayout = findViewById<ConstraintLayout>(Resource.getViewId(mActivity, "promotion_view_banner_force_layout"))
        forceBtn = findViewById(Resource.getViewId(mActivity, "promotion_view_banner_force_btn"))
        forceTextView = findViewById(Resource.getViewId(mActivity, "promotion_view_banner_force_textview"))
        // DOWN presses the button. MOVE presses or releases it depending on whether the finger is
        // inside the view. An UP inside while pressed calls onForce and then onClose, and nulls
        // the listener so the action fires once. Any other action returns false and leaves
        // isOnForce unchanged.
        forceLayout.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (!isOnForce) {
                        isOnForce = true
                        startForceOnAnimation()
                    }
                }
                MotionEvent.ACTION_MOVE -> {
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
                }
                MotionEvent.ACTION_UP -> {
                    if (isOnForce) {
                        isOnForce = false
                        if (isViewInside(v, event)) {
                            if (buttonClickedListener != null) {
                                buttonClickedListener?.onForce(webViewInfo.typeWebView, webViewInfo.pid)
                                buttonClickedListener?.onClose()
                                buttonClickedListener = null
                            }
                        }
                    }
                }
                else -> {
                    return@setOnTouchListener false
                }
            }
            true
        }
        closeBtn = findViewById(Resource.getViewId(mActivity, "promotion_view_banner_close_btn"))
        // Mirrors the force handler but reports only onClose and changes no text color.
        closeBtn.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (!isOnClose) {
                        isOnClose = true
                        startCloseOnAnimation()
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    if (isViewInside(v, event)) {
                        if (!isOnClose) {
                            isOnClose = true
                            startCloseOnAnimation()
                        }
                    } else {
                        if (isOnClose) {
                            isOnClose = false
                            startCloseOffAnimation()
                        }
                    }
                }
                MotionEvent.ACTION_UP -> {
                    if (isOnClose) {
                        isOnClose = false
                        if (isViewInside(v, event)) {
                            if (buttonClickedListener != null) {
                                buttonClickedListener?.onClose()
                                buttonClickedListener = null
                            }
                        }
                    }
                }
                else -> {
                    return@setOnTouchListener false
                }
            }
            true
        }
    }

    private fun updateForceTextIfBanner(
        webViewInfo: WebViewInfo,
        forceTextView: TextView,
        dontShowAgainPeriod: Int
    ) {
        // For example, 3 reads the string whose key ends in "_period_3". Values 0, 8 or -1 become
        // 1, which changes nothing. If no string is found, the current text stays.
        val period = if (dontShowAgainPeriod in 1..7) dontShowAgainPeriod else 1
        if (period > 1) {
            val key = "hive_promotion_style_banner_dont_show_again_period_$period"
            Resource.getString(mActivity, key)?.let {
                forceTextView.text = it
            }
        }
    }

    /**
     * Only records the layout in targetMainLayout; no view is added here.
     */
    fun addViewSelf(mMainLayout: FrameLayout) {
        targetMainLayout = mMainLayout
    }

    var targetMainLayout: FrameLayout? = null
    var imageBannerInstance: PromotionViewImageBanner? = null

    /**
     * Event coordinates are local to the view and the edges count as inside. For a view 200 wide,
     * x = 200 is inside, while x = 201 and x = -1 are outside.
     */
    private fun isViewInside(view: View?, event: MotionEvent): Boolean {
        return !(view == null || event.x < 0 || event.y < 0 || event.x > view.measuredWidth || event.y > view.measuredHeight)
    }

    /**
     * If the animated drawable cannot be created, the image stays as it is but the text color
     * still changes to the "on" color.
     */
    private fun startForceOnAnimation() {
        val id = Resource.getDrawableId(mActivity, "promotion_banner_force_from_off_to_on")
        val drawable = AnimatedVectorDrawableCompat.create(mActivity, id)
        if (drawable != null) {
            forceBtn.setImageDrawable(drawable)
            drawable.start()
        }
        forceTextView.setTextColor(Resource.getColor(mActivity, "com_galvivo_sdk_promotion_banner_force_text_on_color"))
    }

    private fun startForceOffAnimation() {
        val id = Resource.getDrawableId(mActivity, "promotion_banner_force_from_on_to_off")
        val drawable = AnimatedVectorDrawableCompat.create(mActivity, id)
        if (drawable != null) {
            forceBtn.setImageDrawable(drawable)
            drawable.start()

        }
        forceTextView.setTextColor(Resource.getColor(mActivity, "com_galvivo_sdk_promotion_banner_force_text_off_color"))
    }

    /**
     * Swaps the close button to its down-to-up animation. There is no text to recolor.
     */
    private fun startCloseOnAnimation() {
        val id = Resource.getDrawableId(mActivity, "promotion_banner_close_from_down_to_up")
        val drawable = AnimatedVectorDrawableCompat.create(mActivity, id)
        if (drawable != null) {
            closeBtn.setImageDrawable(drawable)
            drawable.start()
        }
    }

    private fun startCloseOffAnimation() {
        val id = Resource.getDrawableId(mActivity, "promotion_banner_close_from_up_to_down")
        val drawable = AnimatedVectorDrawableCompat.create(mActivity, id)
        if (drawable != null) {
            closeBtn.setImageDrawable(drawable)
            drawable.start()
        }
    }

    companion object {
        /**
         * Milliseconds that must pass after an accepted image tap before the next one is accepted.
         */
        private const val MIN_CLICK_INTERVAL = 1000L
    }

}
