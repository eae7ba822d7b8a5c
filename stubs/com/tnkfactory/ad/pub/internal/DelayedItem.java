// Stand-in for the TNK Pub SDK's DelayedItem (not served): a view shown some time after the ad.
package com.tnkfactory.ad.pub.internal;

import android.view.View;

public final class DelayedItem {
    public final View view;
    public final long delay;

    public DelayedItem(View view, long delay) {
        this.view = view;
        this.delay = delay;
    }
}
