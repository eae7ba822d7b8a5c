/*
 * Builds a promotion banner on top of a web view. onCreateView inflates the banner layout, loads
 * the URL with an initial zoom scaled to the screen, wires the two buttons and schedules a
 * one-time text sizing pass. onCreateWebView sizes the banner container to the portrait or
 * landscape image ratio in WebViewInfo and blocks drag gestures inside the page. The force and
 * close buttons track presses the same way, and a release inside either one reports to
 * buttonClickedListener once, after which the listener is cleared.
 */
package com.galvivo.promotion.ui

import android.app.Activity
import android.content.res.Configuration
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.galvivo.core.getResourceContext
import com.galvivo.core.webview.HiveWebView
import com.galvivo.logger.LoggerImpl
import com.galvivo.promotion.PromotionCustomViewRoundedCorner
import com.galvivo.promotion.R
import com.galvivo.ui.Resource
import com.galvivo.ui.Util

class PromotionViewBanner : PromotionView {
	
	/**
	 * Stays -1 unless the four-argument constructor supplies a period; updateForceTextIfBanner
	 * treats -1 as 1, which leaves the default text.
	 */
	private var mDontShowAgainPeriod = -1
	private lateinit var forceBtn : AppCompatImageView
	private lateinit var forceTextView : TextView
	/**
	 * True while the force button is shown pressed, so each on or off animation starts only when
	 * the state changes.
	 */
	private var isOnForce = false
	private lateinit var closeBtn : AppCompatImageView
	private var isOnClose = false
	
	constructor(activity: Activity, webViewInfo: WebViewInfo, showAlways: String) : super(activity, webViewInfo, showAlways)
	/**
	 * Keeps the period so onConfigurationChanged can apply it again, then sets the period label
	 * right away.
	 */
	constructor(activity: Activity, webViewInfo: WebViewInfo, showAlways: String, dontShowAgainPeriod : Int) : this(activity, webViewInfo, showAlways) {
		mDontShowAgainPeriod = dontShowAgainPeriod
		updateForceTextIfBanner(webViewInfo, forceTextView, dontShowAgainPeriod)
	}
	
	override fun onCreateView(url: String) {
		val context = getResourceContext(mActivity)
		
		mRoot = View.inflate(context, Resource.getLayoutId(context, "promotion_view_banner"), this) as PromotionView
		mUrl = url
		showWebView(mUrl ?: "")
		// drawOutline assigns forceBtn and forceTextView, so it comes before setAutoTextSize,
		// whose pre-draw callback reads them.
		drawOutline(mWebViewInfo)
		setAutoTextSize()
	}
	
	override fun showWebView(url: String) {
		super.showWebView(url)
		val isTablet = resources.getBoolean(R.bool.com_galvivo_sdk_ui_is_tablet)
		val screenSize = Util.getScreenSize(mActivity)
		
		// The initial scale is a percentage from integer math: a phone 1080 px wide gets 1080 * 95
		// / 480 = 213, and a tablet 1536 px tall gets 1536 * 30 / 976 = 47, with fractions
		// dropped.
		val basePixel : Int
		if (isTablet == true) {
			basePixel = 976
			mWebView.setInitialScale(screenSize.y * 30 / basePixel)
		} else {
			basePixel = 480
			mWebView.setInitialScale(screenSize.x * 95 / basePixel)
		}
	}
	
	override fun onCreateWebView() : HiveWebView {
		try {
			// Banner 타입일때 webView의 width와 height 정보로 비율을 조정한다. (portImageWidth/portImageHeight, landImageWidth/landImageHeight)
			val isPortrait = Util.isPortrait(mActivity)
			val width = when(isPortrait) {
				true -> mWebViewInfo.portImageWidth
				false -> mWebViewInfo.landImageWidth
			}
			val height = when(isPortrait) {
				true -> mWebViewInfo.portImageHeight
				false -> mWebViewInfo.landImageHeight
			}
			// A ratio needs both sides. With sizes 640 and 100 the container gets "640:100", and a
			// zero side leaves the layout's ratio unchanged.
			if (width != 0 && height != 0) {
				val customView = mRoot.findViewById<PromotionCustomViewRoundedCorner>(Resource.getViewId(mActivity, "promotion_view_banner_child_layout_top"))
				val layoutParams = customView.layoutParams as ConstraintLayout.LayoutParams
				layoutParams.dimensionRatio = "$width:$height"
			}
		} catch (e : Throwable) {
			LoggerImpl.w("[PromotionViewBanner] onCreateWebView - failed calculate ratio. ($e)")
		}

		val webView = mRoot.findViewById<HiveWebView>(Resource.getViewId(mActivity, "promotion_view_custom_webview"))
		webView.isVerticalScrollBarEnabled = false
		webView.isHorizontalScrollBarEnabled = false
		// Consuming ACTION_MOVE stops the page from scrolling or dragging, while taps and other
		// events still reach the web view.
		webView.setOnTouchListener(object : View.OnTouchListener {
			override fun onTouch(v: View?, event: MotionEvent?): Boolean {
				when(event?.action) {
					MotionEvent.ACTION_MOVE -> return true
				}
				return false
			}
		})
		promotion_view_spinner = findViewById(Resource.getViewId(mActivity, "promotion_view_spinner")) as ProgressBar
		return webView
	}
	
	/**
	 * A configuration change can resize the force button, so the text size is measured again and
	 * the period text is applied again.
	 */
	override fun onConfigurationChanged(newConfig: Configuration?) {
		super.onConfigurationChanged(newConfig)
		setAutoTextSize()
		updateForceTextIfBanner(mWebViewInfo, forceTextView, mDontShowAgainPeriod)
	}
	
	private fun setAutoTextSize() {
		if (viewTreeObserver.isAlive) {
			// Waits until layout has measured the force button. While its height is 0, returning
			// true lets the frame draw, and the check runs again on the next frame.
			viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
				override fun onPreDraw(): Boolean {
					if (forceBtn.measuredHeight == 0) {
						return true
					}
					
					if (viewTreeObserver.isAlive) {
						viewTreeObserver.removeOnPreDrawListener(this)
					}
					
					val isTablet = resources.getBoolean(R.bool.com_galvivo_sdk_ui_is_tablet)
					val rate = if (isTablet == true) 0.55f else 0.46f
					// The text size is a share of the button height. A 100 px phone button at
					// scaled density 2.0 gives 100 * 0.46 / 2.0 = 23, and setTextSize(float) takes
					// that value as sp.
					val textSize = (forceBtn.measuredHeight * rate) / resources.displayMetrics.scaledDensity
					forceTextView.setTextSize(textSize)
					
					// Returning false cancels this frame so the next one draws with the new size.
					// The listener was already removed, so the sizing runs once.
					return false
				}
			})
		}
	}
	
	private fun drawOutline(webViewInfo: WebViewInfo) {
		val forceLayout = findViewById(Resource.getViewId(mActivity, "promotion_view_banner_force_layout")) as ConstraintLayout
		forceBtn = findViewById(Resource.getViewId(mActivity, "promotion_view_banner_force_btn")) as AppCompatImageView
		forceTextView = findViewById(Resource.getViewId(mActivity, "promotion_view_banner_force_textview")) as TextView
		
		// Inside the anonymous listeners this refers to the listener, so the banner is captured
		// here.
		val banner = this
		// Down shows the pressed state, and moving out or back in switches it off or on. Up
		// reports onForce then onClose only if the button is still pressed and the finger is
		// inside. Clearing the listener makes that report happen at most once, across both
		// buttons. Other actions are not consumed.
		forceLayout.setOnTouchListener(object : OnTouchListener {
			override fun onTouch(v: View?, event: MotionEvent): Boolean {
				when(event.action) {
					MotionEvent.ACTION_DOWN -> {
						if (banner.isOnForce == false) {
							banner.isOnForce = true
							banner.startForceOnAnimation()
						}
					}
					MotionEvent.ACTION_MOVE -> {
						if (banner.isViewInside(v, event)) {
							if (banner.isOnForce == false) {
								banner.isOnForce = true
								banner.startForceOnAnimation()
							}
						} else {
							if (banner.isOnForce == true) {
								banner.isOnForce = false
								banner.startForceOffAnimation()
							}
						}
					}
					MotionEvent.ACTION_UP -> {
						if (banner.isOnForce == true) {
							banner.isOnForce = false
							if (banner.isViewInside(v, event)) {
								if (buttonClickedListener != null) {
									buttonClickedListener?.onForce(webViewInfo.typeWebView, webViewInfo.pid)
									buttonClickedListener?.onClose()
									buttonClickedListener = null
								}
							}
						}
					}
					else -> {
						return false
					}
				}
				
				return true
			}
		})
		
		closeBtn = findViewById(Resource.getViewId(mActivity, "promotion_view_banner_close_btn")) as AppCompatImageView
		// Uses the same press tracking as the force area, but a release inside reports only
		// onClose.
		closeBtn.setOnTouchListener(object : View.OnTouchListener {
			override fun onTouch(v: View?, event: MotionEvent): Boolean {
				when(event.action) {
					MotionEvent.ACTION_DOWN -> {
						if (banner.isOnClose == false) {
							banner.isOnClose = true
							banner.startCloseOnAnimation()
						}
					}
					MotionEvent.ACTION_MOVE -> {
						if (banner.isViewInside(v, event)) {
							if (banner.isOnClose == false) {
								banner.isOnClose = true
								banner.startCloseOnAnimation()
							}
						} else {
							if (banner.isOnClose == true) {
								banner.isOnClose = false
								banner.startCloseOffAnimation()
							}
						}
					}
					MotionEvent.ACTION_UP -> {
						if (banner.isOnClose == true) {
							banner.isOnClose = false
							if (banner.isViewInside(v, event)) {
								if (buttonClickedListener != null) {
									buttonClickedListener?.onClose()
									buttonClickedListener  = null
								}
							}
						}
					}
					else -> {
						return false
					}
				}
				
				return true
			}
		})
	}
	
	private fun updateForceTextIfBanner(webViewInfo: WebViewInfo, forceTextView : TextView, dontShowAgainPeriod : Int) {
		// Periods outside 1 to 7 become 1, and only 2 to 7 change the text. A period of 3 looks up
		// the string ending in _period_3, and if that string is missing the current text stays.
		var period = if (1 <= dontShowAgainPeriod && dontShowAgainPeriod <= 7) dontShowAgainPeriod else 1

		if (period > 1) {
			val strId = "hive_promotion_style_banner_dont_show_again_period_" + period
			val text = Resource.getString(mActivity, strId)
			if (text != null) {
				forceTextView.setText(text)
			}
		}
	}
	
	private fun isViewInside(v: View?, e: MotionEvent): Boolean {
		// Coordinates are relative to the view, and both edges count as inside: with a width of
		// 200, x = 200 is inside and x = 200.5 is not.
		return v != null && !(e.x < 0) && !(e.y < 0) && !(e.x > v.measuredWidth) && !(e.y > v.measuredHeight)
	}

	/**
	 * Shows and starts the drawable only if it loads. The label color changes either way.
	 */
	private fun startForceOnAnimation() {
		val drawableId = Resource.getDrawableId(mActivity, "promotion_banner_force_from_off_to_on")
		val animatedVectorDrawableCompat = AnimatedVectorDrawableCompat.create(mActivity, drawableId)
		animatedVectorDrawableCompat?.let {
			forceBtn.setImageDrawable(it)
			it.start()
		}
		forceTextView.setTextColor(Resource.getColor(mActivity, "com_galvivo_sdk_promotion_banner_force_text_on_color"))
	}

	private fun startForceOffAnimation() {
		val drawableId = Resource.getDrawableId(mActivity, "promotion_banner_force_from_on_to_off")
		val animatedVectorDrawableCompat = AnimatedVectorDrawableCompat.create(mActivity, drawableId)
		animatedVectorDrawableCompat?.let {
			forceBtn.setImageDrawable(it)
			it.start()
		}
		forceTextView.setTextColor(Resource.getColor(mActivity, "com_galvivo_sdk_promotion_banner_force_text_off_color"))
	}

	private fun startCloseOnAnimation() {
		val drawableId = Resource.getDrawableId(mActivity, "promotion_banner_close_from_down_to_up")
		val animatedVectorDrawableCompat = AnimatedVectorDrawableCompat.create(mActivity, drawableId)
		animatedVectorDrawableCompat?.let {
			closeBtn.setImageDrawable(it)
			it.start()
		}
	}

	private fun startCloseOffAnimation() {
		val drawableId = Resource.getDrawableId(mActivity, "promotion_banner_close_from_up_to_down")
		val animatedVectorDrawableCompat = AnimatedVectorDrawableCompat.create(mActivity, drawableId)
		animatedVectorDrawableCompat?.let {
			closeBtn.setImageDrawable(it)
			it.start()
		}
	}
}
