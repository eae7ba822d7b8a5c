// Stand-in for the TNK Pub SDK's TrackingClient (not served): pings event tracking URLs.
package com.tnkfactory.ad.pub.tracking;

import com.tnkfactory.ad.pub.net.UrlPinger;

import java.util.ArrayList;
import java.util.List;

public final class TrackingClient {
    private static final TrackingClient INSTANCE = new TrackingClient();

    public static TrackingClient getInstance() {
        return INSTANCE;
    }

    public void sendUrls(List<String> urls) {
        UrlPinger.pingAll(new ArrayList<>(urls));
    }
}
