// Stand-in for the TNK Pub SDK's DelayedRunnable (not served): shows a delayed item.
package com.tnkfactory.ad.pub.internal;

import android.view.View;

import com.tnkfactory.ad.pub.AdContainer;

public final class DelayedRunnable implements Runnable {
    private final DelayedItem item;

    public DelayedRunnable(AdContainer container, DelayedItem item) {
        this.item = item;
    }

    @Override
    public void run() {
        item.view.setVisibility(View.VISIBLE);
    }
}
