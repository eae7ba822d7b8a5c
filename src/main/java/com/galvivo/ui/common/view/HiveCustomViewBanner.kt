/*
 * Shows a web page inside a colored frame with a bottom bar of back, forward, reload and close
 * buttons. The constructor copies the banner data into fields and hands the URL, post data, token
 * and both clients to initialize. onCreateView inflates the layout, binds the views, wires the
 * buttons and registers back handling. The web view client shows a spinner while a page loads,
 * swaps in a bundled error page on failure and rechecks history when a page finishes, to enable or
 * disable the buttons. Closing by button, or by back with no history, calls the listener and then
 * finishes the activity.
 */
package com.galvivo.ui.common.view

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import com.galvivo.core.Configuration
import com.galvivo.core.Logger
import com.galvivo.core.OauthToken
import com.galvivo.core.webview.HiveWebView
import com.galvivo.core.webview.HiveWebViewClient
import com.galvivo.core.webview.SchemeHandler
import com.galvivo.ui.Resource
import com.galvivo.ui.common.model.HiveCustomViewBannerData
import com.galvivo.ui.common.model.OnClosedListener
import com.galvivo.ui.effect.setTouchEffect

internal class HiveCustomViewBanner(
    activity: Activity,
    data: HiveCustomViewBannerData,
    private val listener: OnClosedListener?
) : HiveView(activity) {

    /**
     * Each color is read with Color.parseColor, so each must be a format it accepts, such as
     * "#RRGGBB". A bad value throws IllegalArgumentException in initButtons or updateButtons.
     * frameColor tints the frame and the enabled buttons, navbarColor fills the bar, and
     * navbarButtonInactiveColor tints disabled buttons.
     */
    data class ViewAppearance(
        val frameColor: String,
        val navbarColor: String,
        val navbarButtonInactiveColor: String
    )

    private val appearance: ViewAppearance = data.appearance
    private val url: String = data.url
    private val postData: String = data.postData
    private val token: OauthToken = data.token
    private val schemeHandler: SchemeHandler = data.schemeHandler
    /**
     * Optional outer client, used only for file chooser requests.
     */
    private val chromeClient: WebChromeClient? = data.chromeClient

    /**
     * Set in onCreateView and initButtons. A page callback that runs before then would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var btnPrev: ImageView
    private lateinit var btnNext: ImageView
    private lateinit var btnRefresh: ImageView
    private lateinit var btnClose: ImageView
    private lateinit var spinnerProgressBar: ProgressBar
    private lateinit var loadingProgressBar: ProgressBar

    /**
     * Property initializers run in declaration order, so this and mChromeClient must stay above
     * the init block or initialize would receive an unassigned value.
     */
    private val mWebViewClient = object : HiveWebViewClient(schemeHandler) {
        override fun onPageFinished(view: WebView, url: String) {
            // Runs after the history has been updated for the new page, so the button states match
            // it.
            spinnerProgressBar.visibility = GONE
            checkHistoryAndUpdateButton()
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            // bringToFront keeps the spinner drawn above the web view.
            spinnerProgressBar.apply {
                bringToFront()
                visibility = VISIBLE
            }
        }

        override fun receivedErrorEvent(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
            showErrorPage(view)
        }

        private fun showErrorPage(view: WebView?) {
            // Stops the failing load so it cannot replace the error page. The current game
            // language is passed as the lang query parameter. checkHistoryAndUpdateButton finds
            // this page by its file name, so keep the two names in step.
            view?.stopLoading()
            val gameLanguage = Configuration.gameLanguage
            val url = "file:///android_res/raw/hive_error_embed.html?lang=${gameLanguage}"
            view?.loadUrl(url)
        }
    }

    private val mChromeClient = object : WebChromeClient() {
        // newProgress runs from 0 to 100. At 40 both bars show 40 and the loading bar is visible;
        // at 100 the loading bar is hidden but keeps its space.
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            spinnerProgressBar.progress = newProgress
            loadingProgressBar.apply {
                progress = newProgress
                if(newProgress >= 100) {
                    visibility = INVISIBLE
                } else {
                    visibility = VISIBLE
                }
            }
        }

        // The return value tells the WebView whether the request is handled. The default
        // implementation returns false, which cancels the chooser.
        override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
            return if(chromeClient != null) {
                chromeClient.onShowFileChooser(
                    webView,
                    filePathCallback,
                    fileChooserParams
                )
            } else {
                super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
            }
        }

    }

    init {
        initialize(activity, url, postData, token, mWebViewClient, mChromeClient)
    }

    override fun onCreateView(activity: Activity) {
        // The layout is inflated into this view, which also becomes mRoot.
        inflate(activity, Resource.getLayoutId(activity, "promotion_customview_v2_banner"), this).run {
            mRoot = this as HiveView
            webView = this.findViewById<HiveWebView>(Resource.getViewId(activity,"promotion_customview_v2_webview"))
            spinnerProgressBar = this.findViewById(Resource.getViewId(activity, "promotion_view_spinner"))
            loadingProgressBar = this.findViewById(Resource.getViewId(activity, "promotion_customview_v2_loadingbar"))
            initButtons()
            // Back handling is registered only for a ComponentActivity; other activities get no
            // callback from this class.
            if (activity is ComponentActivity) {
                onBackPressed(activity)
            }
        }
    }

    private fun initButtons() {
        val btnLayout = findViewById<LinearLayout>(Resource.getViewId(activity,"promotion_customview_v2_bottom"))
        val bgLayout = findViewById<LinearLayout>(Resource.getViewId(activity, "promotion_customview_v2_bg"))
        btnPrev = findViewById(Resource.getViewId(activity, "promotion_customview_v2_btn_prev"))
        btnNext = findViewById(Resource.getViewId(activity, "promotion_customview_v2_btn_next"))
        btnRefresh = findViewById(Resource.getViewId(activity, "promotion_customview_v2_btn_refresh"))
        btnClose = findViewById(Resource.getViewId(activity, "promotion_customview_v2_btn_close"))

        (bgLayout.background.current as GradientDrawable).setColor(Color.parseColor(appearance.frameColor))
        btnLayout.setBackgroundColor(Color.parseColor(appearance.navbarColor))

        // All four buttons start tinted as enabled; checkHistoryAndUpdateButton retints them after
        // each page finishes.
        btnPrev.setColorFilter(Color.parseColor(appearance.frameColor))
        btnNext.setColorFilter(Color.parseColor(appearance.frameColor))
        btnRefresh.setColorFilter(Color.parseColor(appearance.frameColor))
        btnClose.setColorFilter(Color.parseColor(appearance.frameColor))

        // backUrlIndex is passed as the step count to goBackOrForward. A value of 0 means no move,
        // so the click is ignored, matching the disabled state set in checkHistoryAndUpdateButton.
        btnPrev.setTouchEffect(
            rectColor = Color.parseColor(appearance.frameColor),
            onClickListener = {
                if(backUrlIndex != 0) webView.goBackOrForward(backUrlIndex)
            }
        )
        btnNext.setTouchEffect(
            rectColor = Color.parseColor(appearance.frameColor),
            onClickListener = {
                if(forwardUrlIndex != 0) webView.goBackOrForward(forwardUrlIndex)
            }
        )
        btnRefresh.setTouchEffect(
            rectColor = Color.parseColor(appearance.frameColor),
            onClickListener = {
                webView.reload()
            }
        )
        // The listener is notified before finish, in the same order as the back path.
        btnClose.setTouchEffect(
            rectColor = Color.parseColor(appearance.frameColor),
            onClickListener = {
                listener?.onClosed()
                activity.finish()
            }
        )

        val btnPrevId = Resource.getDrawableId(activity, "promotion_customview_btn_prev_vector")
        btnPrev.setImageResource(btnPrevId)

        val btnNextId = Resource.getDrawableId(activity, "promotion_customview_btn_next_vector")
        btnNext.setImageResource(btnNextId)

        val btnRefreshId = Resource.getDrawableId(activity, "promotion_customview_btn_refresh_vector")
        btnRefresh.setImageResource(btnRefreshId)

        val btnCloseId = Resource.getDrawableId(activity, "promotion_customview_btn_close_vector")
        btnClose.setImageResource(btnCloseId)

    }

    private fun onBackPressed(activity: ComponentActivity) {
        // The callback is tied to the activity's lifecycle and is created enabled, so it handles
        // every back press while the activity is active.
        activity.onBackPressedDispatcher.addCallback(
            activity,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Back moves one page back through history and closes the banner only from the
                    // first page.
                    if(webView.canGoBack()) {
                        Logger.d("[HiveCustomViewBanner] onBackPressed goBack()")
                        webView.goBack()
                    } else {
                        Logger.d("[HiveCustomViewBanner] onBackPressed activity finish()")
                        listener?.onClosed()
                        activity.finish()
                    }
                }
            }
        )
    }

    private fun checkHistoryAndUpdateButton() {
        // The list is a snapshot, so it reflects history at the moment the page finished.
        val wbl = webView.copyBackForwardList()

        // An empty history means nothing has loaded yet. Only reload is useful then.
        if (wbl.size < 1) {
            updateButtons(btnPrev, false)
            updateButtons(btnNext, false)
            updateButtons(btnRefresh, true)
            return
        }

        val item = wbl.getItemAtIndex(wbl.currentIndex)
        // A missing item or URL counts as not being the error page.
        val isErrorPage = item?.url?.contains("hive_error_embed.html") ?: false

        // On the local error page all navigation buttons are disabled
        if(isErrorPage) {
            updateButtons(btnPrev, false)
            updateButtons(btnNext, false)
            updateButtons(btnRefresh, false)
            return
        }

        // Each arrow is enabled exactly when its index is nonzero, the same test its click handler
        // uses.
        if(backUrlIndex == 0) {
            updateButtons(btnPrev, false)
        } else {
            updateButtons(btnPrev, true)
        }

        if(forwardUrlIndex == 0) {
            updateButtons(btnNext, false)
        } else {
            updateButtons(btnNext, true)
        }

        updateButtons(btnRefresh, true)
    }

    /**
     * Enabling and tinting are done together so the look always matches the state.
     */
    private fun updateButtons(button: ImageView, isEnabled: Boolean) {
        button.isEnabled = isEnabled
        if(isEnabled) button.setColorFilter(Color.parseColor(appearance.frameColor))
        else button.setColorFilter(Color.parseColor(appearance.navbarButtonInactiveColor))
    }
}
