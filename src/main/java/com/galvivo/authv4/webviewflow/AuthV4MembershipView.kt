/*
 * Shows a membership web page inside the host activity and turns its custom-scheme links into
 * login and logout callbacks. createWebView inflates the layout, wires the webview, spinner, close
 * button and cutout strips, then installs HiveMembershipWebViewCallback built on
 * HiveMembershipSchemeHandler. That handler sends URLs whose scheme is "hive", "c2shub" or the
 * configured scheme to handleHiveScheme. handleHiveScheme reads query parameters, notifies the
 * listener, then either stores the URI in select and dismisses, or loads a redirect URL; other
 * hosts go to the base class.
 */
package com.galvivo.authv4.webviewflow

import android.app.Activity
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.WindowInsets
import android.webkit.WebView
import android.widget.LinearLayout
import com.galvivo.AuthV4
import com.galvivo.core.Scheme
import com.galvivo.core.webview.HiveWebViewClient
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.Resource
import com.galvivo.ui.ViewResizer
import com.galvivo.ui.view.HiveAnimationButton
import com.galvivo.webview.HiveSchemeHandler

/**
 * Passes an empty string and the theme close-button type to the base view, and keeps the listener
 * typed as HiveMembershipListener so handleHiveScheme can fire onLogin and onLogout on it.
 */
class AuthV4MembershipView(
    activity: Activity,
    url: String,
    postData: String,
    scheme: String?,
    private val onPostWebViewListener: HiveMembershipListener
) : AuthV4WebView(
        activity,
        url, postData, scheme,
        "",
        CloseButtonType.TYPE_THEME,
        onPostWebViewListener
    ) {

    /**
     * onLogin arguments come straight from optional query parameters, so any of them may be null
     * except member, which is only passed when non-blank.
     */
    interface HiveMembershipListener : AuthV4WebViewListener {
        /**
         * login scheme 을 수신할 때 호출 된다.
         */
        fun onLogin(uid: String?, sessionKey: String?, member: String?, name: String?, img: String?)

        /**
         * logout scheme 을 수신할때 호출 된다.
         */
        fun onLogout()
    }

    /**
     * setContentView must run before the findViewById lookups, and webView must be assigned before
     * setWebViewSettings uses it.
     */
    override fun createWebView(webViewClient: HiveWebViewClient) {
        activity.setContentView(Resource.getLayoutId(activity, "hive_authv4_membership_dialog"))
        viewResizer = ViewResizer(activity)

        // Create a webview
        webView = activity.findViewById(Resource.getViewId(activity, "hive_authv4_webview"))
        webView.setBackgroundColor(Color.TRANSPARENT)

        // Set progress bar
        progressBar = activity.findViewById(Resource.getViewId(activity, "hive_authv4_webview_spinner"))
        // The spinner starts hidden.
        progressBar?.visibility = View.GONE

        // Close button
        val closeButton = activity.findViewById<HiveAnimationButton>(Resource.getViewId(activity, "hive_authv4_close_button"))
        setButtonType(closeButtonType, closeButton)
        closeButton.setOnClickedListener(object : HiveAnimationButton.OnClickedListener {
            override fun onClick() {
                // Dismiss
                dismiss()
            }
        })

        // Apply web view settings with the membership callback
        setWebViewSettings(HiveMembershipWebViewCallback())

        // Apply window insets
        onApplyWindowInsets()
    }

    /**
     * Routes the same schemes as HiveMembershipSchemeHandler, but logs the full scheme through iL
     * and only a fixed message through iR.
     */
    private val schemeHandler: HiveSchemeHandler = object : HiveSchemeHandler() {
        override fun schemeEvent(view: WebView, scheme: Scheme): Boolean {
            LoggerImpl.iL(
                AuthV4.TAG,
                "[AuthV4MembershipView] \nschemeEvent: $scheme\n"
            )
            LoggerImpl.iR(
                AuthV4.TAG,
                "[AuthV4MembershipView] \nschemeEvent"
            )
            try {
                val scheme_str = scheme.scheme
                when (scheme_str) {
                    "hive", "c2shub", this@AuthV4MembershipView.scheme -> {
                        val uri = Uri.parse(scheme.url)
                        return this@AuthV4MembershipView.handleHiveScheme(uri)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Reached for unmatched schemes and after any exception in parsing or handling, so the
            // base handler decides.
            return super.schemeEvent(view, scheme)
        }
    }

    /**
     * Common scheme
     */
    override fun handleHiveScheme(uri: Uri): Boolean {
        LoggerImpl.dL(
            AuthV4.TAG,
            "[AuthV4MembershipView] \nhandleHiveScheme: $uri\n"
        )
        // This log records only the URL length, not its content.
        LoggerImpl.dR(
            AuthV4.TAG,
            "[AuthV4MembershipView] \nhandleHiveScheme: ${uri.toString().length}\n"
        )

        var redirectUrl: String? = null
        var close = true
        // Only the login and logout hosts are handled here; any other host returns the base class
        // result.
        when (uri.host) {
            "login" -> {
                try {
                    // With Android's Uri rules, a missing parameter gives true and only "false" or
                    // "0" give false.
                    close = uri.getBooleanQueryParameter("close", true)

                    // Redirect
                    redirectUrl = uri.getQueryParameter("redirect")

                    // Send to callback
                    val memberId = uri.getQueryParameter("member")
                    // A blank or missing member skips onLogin, but the URI still closes or
                    // redirects below.
                    if (!memberId.isNullOrBlank()) {
                        val uid = uri.getQueryParameter("uid")
                        val sessionKey = uri.getQueryParameter("sessionkey")
                        val profileName = uri.getQueryParameter("profile_name")
                        val profileImg = uri.getQueryParameter("profile_img")
                        onPostWebViewListener.onLogin(uid, sessionKey, memberId, profileName, profileImg)
                    }
                } catch (e: Exception) {
                    // If parsing throws partway, close and redirectUrl keep whatever was set
                    // before the failure.
                    e.printStackTrace()
                }
            }
            "logout" -> {
                // The logout callback runs before any parameter is read, so it fires even when
                // parsing later fails.
                onPostWebViewListener.onLogout()

                // Redirect
                var queryRedirect: String?
                try {
                    close = uri.getBooleanQueryParameter("close", true)
                    queryRedirect = uri.getQueryParameter("redirect")
                } catch (e: Exception) {
                    e.printStackTrace()
                    // On failure close keeps its last value, true unless already parsed, so the
                    // view usually dismisses.
                    queryRedirect = null
                }
                if (close) {
                    select = uri.toString()
                    dismiss()
                } else if (!queryRedirect.isNullOrBlank()) {
                    webView.loadUrl(queryRedirect)
                }
                // Logout returns here and never reaches the shared close and redirect step below.
                return true
            }
            else -> return super.handleHiveScheme(uri)
        }

        // Dismiss
        if (close) {
            // The triggering URI is stored in select before dismiss runs.
            select = uri.toString()
            dismiss()
        } else if (!redirectUrl.isNullOrBlank()) {
            LoggerImpl.dL("[AuthV4MembershipView] redirect : $redirectUrl")
            LoggerImpl.dR("[AuthV4MembershipView] redirect")
            webView.loadUrl(redirectUrl!!)
        }
        // With close false and a blank redirect, the page stays as it is but the URL is still
        // reported as handled.
        return true
    }

    /**
     * Handle insets
     */
    private fun onApplyWindowInsets() {
        // Display cutout data is only available from API 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The top strip's height becomes the cutout's safe top inset, e.g. 80 px for an 80 px
            // notch; the left and right strips get widths. Each listener returns the insets
            // unconsumed.
            activity.findViewById<LinearLayout>(Resource.getViewId(activity, "topCutoutLayout"))
                .setOnApplyWindowInsetsListener { v: View, windowInsets: WindowInsets ->
                    val displayCutout = windowInsets.displayCutout
                    if (null != displayCutout) {
                        val layoutParams = v.layoutParams
                        layoutParams.height = displayCutout.safeInsetTop
                        v.layoutParams = layoutParams
                    }
                    windowInsets
                }
            activity.findViewById<LinearLayout>(Resource.getViewId(activity, "leftCutoutLayout"))
                .setOnApplyWindowInsetsListener { v: View, windowInsets: WindowInsets ->
                    val displayCutout = windowInsets.displayCutout
                    if (null != displayCutout) {
                        val layoutParams = v.layoutParams
                        layoutParams.width = displayCutout.safeInsetLeft
                        v.layoutParams = layoutParams
                    }
                    windowInsets
                }
            activity.findViewById<LinearLayout>(Resource.getViewId(activity, "rightCutoutLayout"))
                .setOnApplyWindowInsetsListener { v: View, windowInsets: WindowInsets ->
                    val displayCutout = windowInsets.displayCutout
                    if (null != displayCutout) {
                        val layoutParams = v.layoutParams
                        layoutParams.width = displayCutout.safeInsetRight
                        v.layoutParams = layoutParams
                    }
                    windowInsets
                }
        }
    }

    /**
     * An inner class, so it can read the outer scheme and call the outer handleHiveScheme.
     */
    private inner class HiveMembershipSchemeHandler : HiveSchemeHandler() {
        override fun schemeEvent(view: WebView, scheme: Scheme): Boolean {
            LoggerImpl.i(
                AuthV4.TAG,
                "[AuthV4MembershipView] \nschemeEvent: $scheme\n"
            )
            try {
                val scheme_str = scheme.scheme
                when (scheme_str) {
                    "hive", "c2shub", this@AuthV4MembershipView.scheme -> {
                        val uri = Uri.parse(scheme.url)
                        return this@AuthV4MembershipView.handleHiveScheme(uri)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return super.schemeEvent(view, scheme)
        }
    }

    /**
     * Each callback gets its own new HiveMembershipSchemeHandler instance.
     */
    private inner class HiveMembershipWebViewCallback :
        WebViewCallBack(HiveMembershipSchemeHandler())
}
