// Stand-in for the TNK Pub SDK's impression task (not served): pings the ad's impression URLs.
package com.tnkfactory.ad.pub.task;

import android.content.Context;

import com.tnkfactory.ad.pub.AdResponse;
import com.tnkfactory.ad.pub.net.UrlPinger;

public final class ReadyTracker {
    private final AdResponse ad;

    public ReadyTracker(Context context, AdResponse ad) {
        this.ad = ad;
    }

    public void execute() {
        UrlPinger.pingAll(ad.impUrls);
    }
}
