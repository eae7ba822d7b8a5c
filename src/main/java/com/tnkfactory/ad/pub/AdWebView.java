/*
 * Ad web view that hands URL navigation to an outside Handler instead of loading it, and forwards
 * a URL only when a touch came just before. Touches go to a ClickGuard, and handleUrl checks its
 * clickState.lastTime against a 500 ms window. Page start and finish events reach an optional
 * PageListener, and view or window visibility changes pause and resume the WebView. The Handler
 * gets message code 9 for a clicked URL and code 1 from notifyPageIndex, each with the page index
 * parsed from the view's tag as arg1.
 */
package com.tnkfactory.ad.pub;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 어플리케이션들이 노출하는 광고 웹뷰
 */
public class AdWebView extends WebView {

    /**
     * Receives every touch event from the listener set in the constructor; its clickState decides
     * whether a URL request counts as a click.
     */
    final public ClickGuard touchTracker;
    public Handler handler = null;
    public PageListener pageListener = null;
    /**
     * Set when setLifeCycle has called onPause, so onResume runs only once after the view becomes
     * visible again.
     */
    public boolean paused;

    // true 이면 URL 이동을 처리하지 않고 막기만 한다.
    public boolean suppressNavigation = false;

    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    public AdWebView(final Context context) {
        super(context);

        getSettings().setJavaScriptEnabled(true);
        getSettings().setDefaultTextEncodingName("utf-8");

        int apiLevel = Build.VERSION.SDK_INT;
        getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);


        // setSafeBrowsingEnabled exists only from API level 26, so older devices skip the call.
        if (apiLevel >= 26) {
            getSettings().setSafeBrowsingEnabled(false);


        }


        setFocusableInTouchMode(false);

        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setScrollContainer(false);

        setWebChromeClient(new AlertChromeClient());
        setWebViewClient(new PageWebViewClient());

        touchTracker = new ClickGuard(context);

        // Returning false lets the WebView still handle the touch itself, such as scrolling or
        // link taps, after the tracker has seen it.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchTracker.onTouchEvent(event);
                return false;
            }
        });
    }


    /**
     * Always returns true, so the WebView never loads the URL itself and the URL is only
     * forwarded. Example: a last touch at 1000 ms and a request at 1300 ms give 300 < 500, so code
     * 9 is sent; a request at 1600 ms is dropped.
     */
    public boolean handleUrl(String url) {
        if (suppressNavigation) return true;

        ClickGuard.ClickState clickState = touchTracker.clickState;

        long now = System.currentTimeMillis();
        boolean confirmedClick = (now - clickState.lastTime < 500); // 마지막 터치 기록 후 500ms 이내일 때만 클릭으로 본다.
        // Zeroing makes a second redirect from the same tap fail the test, since now minus 0 is
        // far above 500.
        clickState.lastTime = 0; // 재사용 방지

        if (confirmedClick && handler != null) {
            Message msg = handler.obtainMessage(9, getPageIndex(), 0, url);
            handler.sendMessage(msg);
        }
        return true;
    }

    /**
     * Returns 0 when the tag is null or not a number; a tag of "3" gives 3.
     */
    private int getPageIndex() {
        int pageIndex = 0;
        String tag = (String) getTag();
        if (tag != null) {
            try {
                pageIndex = Integer.parseInt(tag);
            } catch (Exception e) {
            }
        }
        return pageIndex;
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        setLifeCycle(visibility);
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        setLifeCycle(visibility);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Any state other than VISIBLE, including INVISIBLE and GONE, pauses; onPause may run again
     * while already paused, but onResume needs the flag.
     */
    public void setLifeCycle(int visibility) {
        if (visibility != View.VISIBLE) {
            paused = true;
            onPause();
        } else {
            if (paused) {
                paused = false;
                onResume();
            }
        }
    }

    /**
     * Does nothing when no handler is set.
     */
    static public void notifyPageIndex(AdWebView webView) {
        if (webView.handler != null) {
            Message msg = webView.handler.obtainMessage(1, webView.getPageIndex(), 0);
            webView.handler.sendMessage(msg);
        }
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    public interface PageListener {
        void onPageStarted2();

        void onPageFinished2();
    }

    /**
     * Both overloads route to handleUrl so older and newer WebView versions behave alike; a null
     * request passes a null URL.
     */
    public final class PageWebViewClient extends WebViewClient {
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = null;
            if (request != null) {
                url = request.getUrl().toString();
            }
            return handleUrl(url);
        }

        @SuppressWarnings("deprecation")
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(url);
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            if (pageListener != null) {
                pageListener.onPageFinished2();
            }
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (pageListener != null) {
                pageListener.onPageStarted2();
            }
        }
    }

}
