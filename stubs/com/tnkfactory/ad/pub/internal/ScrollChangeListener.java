// Stand-in for the TNK Pub SDK's ScrollChangeListener (not served): the ad starts once a scroll brings it on screen.
package com.tnkfactory.ad.pub.internal;

import android.view.ViewTreeObserver;

import com.tnkfactory.ad.pub.AdBaseView;
import com.tnkfactory.ad.pub.ViewUtils;

public final class ScrollChangeListener implements ViewTreeObserver.OnScrollChangedListener {
    private final AdBaseView view;

    public ScrollChangeListener(AdBaseView view) {
        this.view = view;
    }

    @Override
    public void onScrollChanged() {
        if (view.scrollListener != null && ViewUtils.isShownOnScreen(view, true)) {
            view.unregisterListeners();
            view.startAnimations();
        }
    }
}
