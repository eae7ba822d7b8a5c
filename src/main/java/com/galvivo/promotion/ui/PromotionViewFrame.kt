/*
 * Shows a promotion page in a rounded frame with a close button that forwards to
 * buttonClickedListener.onClose. onCreateView inflates the layout, sets the corner size for the
 * current orientation and loads the URL. onCreateWebView returns the web view from that layout.
 */
package com.galvivo.promotion.ui

import android.app.Activity
import android.content.res.Configuration
import android.view.View
import com.galvivo.core.webview.HiveWebView
import com.galvivo.promotion.R
import com.galvivo.ui.Resource
import com.galvivo.ui.Util
import com.galvivo.ui.view.HiveAnimationButton

class PromotionViewFrame(activity : Activity, url : String) : PromotionView(activity, url) {
	
	override fun onCreateView(url: String) {
		mRoot = View.inflate(mActivity, Resource.getLayoutId(mActivity, "promotion_view_frame"), this) as PromotionView
		val closeBtn : HiveAnimationButton  = mRoot.findViewById(R.id.frame_close_btn)
		closeBtn.setOnClickedListener(object : HiveAnimationButton.OnClickedListener {
            override fun onClick() {
                // If no listener is set, a click does nothing.
                buttonClickedListener?.onClose()
            }
        })
        // RoundedCorner Size 설정
        val roundedCornerView = mRoot.findViewById<RoundedCornerView>(R.id.rounded_corner)
        // The corner size is chosen once, from the orientation at the time the view is created.
        if (Util.isPortrait(mActivity)) {
            roundedCornerView.setScaledCornerSize(Configuration.ORIENTATION_PORTRAIT,439f,8.5f)
        } else {
            roundedCornerView.setScaledCornerSize(0,456f,8.5f)
        }
		showWebView(url)
	}
	
	override fun onCreateWebView(): HiveWebView {
		return findViewById(Resource.getViewId(mActivity, "webView")) as HiveWebView
	}
}
