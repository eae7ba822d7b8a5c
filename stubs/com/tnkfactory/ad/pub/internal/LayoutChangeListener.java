// Stand-in for the TNK Pub SDK's LayoutChangeListener (not served): the ad starts once a layout shows it on screen.
package com.tnkfactory.ad.pub.internal;

import android.view.ViewTreeObserver;

import com.tnkfactory.ad.pub.AdBaseView;
import com.tnkfactory.ad.pub.ViewUtils;

public final class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final AdBaseView view;

    public LayoutChangeListener(AdBaseView view) {
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        if (view.layoutListener != null && ViewUtils.isShownOnScreen(view, true)) {
            view.unregisterListeners();
            view.startAnimations();
        }
    }
}
