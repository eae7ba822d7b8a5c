/*
 * Shows the Apple sign-in page in a full-screen web view by swapping the activity's content for a
 * dedicated layout, hiding its spinner and wiring a close button to dismiss(). createWebView finds
 * the views, applies the client through setWebViewSettings, then registers inset listeners. On API
 * 28 and later, three edge layouts are sized to the display cutout so the page sits clear of it.
 */
package com.galvivo.authv4.webviewflow

import android.app.Activity
import android.os.Build
import android.view.View
import android.widget.LinearLayout
import com.galvivo.core.webview.HiveWebViewClient
import com.galvivo.ui.Resource
import com.galvivo.ui.ViewResizer
import com.galvivo.ui.view.HiveAnimationButton

/**
 * Apple 로그인 진입 웹뷰
 */
class AuthV4AppleSignInView(
    activity: Activity,
    url: String,
    scheme: String,
    host: String,
    onPostWebViewListener: AuthV4WebViewListener
) : AuthV4WebView(activity, url, "", scheme, host, CloseButtonType.TYPE_SIGN_IN_APPLE, onPostWebViewListener) {

    override fun createWebView(webViewClient: HiveWebViewClient) {

        // setContentView must come first, because every findViewById below searches this layout.
        activity.setContentView(Resource.getLayoutId(activity, "hive_authv4_applesignin_dialog"))
        viewResizer = ViewResizer(activity)

        webView = activity !!.findViewById(Resource.getViewId(activity, "hive_authv4_webview"))
        webView.requestOptions.supportHiveTheme = false
        progressBar = activity !!.findViewById(Resource.getViewId(activity, "hive_authv4_webview_spinner"))
        // The spinner starts hidden; the safe call skips this step when progressBar is null.
        progressBar?.visibility = View.GONE

        val button = activity !!.findViewById<HiveAnimationButton>(Resource.getViewId(activity, "hive_authv4_close_button"))
        setButtonType(closeButtonType, button)
        button.setOnClickedListener(object : HiveAnimationButton.OnClickedListener{
            override fun onClick() {
                dismiss()
            }
        })

        setWebViewSettings(webViewClient)
        // Registered last, after the views exist; the listeners run when insets are next
        // dispatched to them.
        onApplyWindowInsets()
    }

    /**
     * 컷아웃 대응 추가.
     */
    private fun onApplyWindowInsets(){
        // displayCutout exists only from API 28, so older devices keep the layouts' own sizes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            // top layout
            activity !!.findViewById<LinearLayout>(Resource.getViewId(activity, "topCutoutLayout")).setOnApplyWindowInsetsListener { v, insets ->
                val displayCutout = insets.displayCutout
                if (displayCutout != null) {
                    val params = v.layoutParams
                    // The spacer height equals the top safe inset, so a 90px inset gives a 90px
                    // spacer; with no cutout the size stays as it is.
                    params.height = displayCutout.safeInsetTop
                    v.layoutParams = params
                }
                // Insets are returned as they are, not consumed.
                insets
            }

            // left layout
            activity !!.findViewById<LinearLayout>(Resource.getViewId(activity, "leftCutoutLayout")).setOnApplyWindowInsetsListener { v, insets ->
                val displayCutout = insets.displayCutout
                if (displayCutout != null) {
                    val params = v.layoutParams
                    // The left and right spacers take their widths from the matching side insets.
                    params.width = displayCutout.safeInsetLeft
                    v.layoutParams = params
                }
                insets
            }

            // right layout
            activity !!.findViewById<LinearLayout>(Resource.getViewId(activity, "rightCutoutLayout")).setOnApplyWindowInsetsListener { v, insets ->
                val displayCutout = insets.displayCutout
                if (displayCutout != null) {
                    val params = v.layoutParams
                    params.width = displayCutout.safeInsetRight
                    v.layoutParams = params
                }
                insets
            }

        }
    }

}
