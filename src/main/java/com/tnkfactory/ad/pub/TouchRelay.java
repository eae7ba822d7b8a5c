/*
 * Ties an AdWebView to ClickGuard as its TouchCallback, keeping the view in a final field.
 */
package com.tnkfactory.ad.pub;

public final class TouchRelay implements ClickGuard.TouchCallback {

    public final AdWebView webView;

    public TouchRelay(AdWebView webView) {
        this.webView = webView;
    }
}
