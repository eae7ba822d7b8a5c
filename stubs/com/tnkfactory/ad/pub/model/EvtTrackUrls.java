// Stand-in for the TNK Pub SDK's EvtTrackUrls (not served): an ad's event tracking URLs (the creative-view ones here).
package com.tnkfactory.ad.pub.model;

import java.util.ArrayList;

public final class EvtTrackUrls {
    public final ArrayList<String> creativeView = new ArrayList<>();

    public void addcreativeView(String url) {
        creativeView.add(url);
    }
}
