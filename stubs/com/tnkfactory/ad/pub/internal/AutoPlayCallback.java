// Stand-in for the TNK Pub SDK's AutoPlayCallback (not served): the ad view an auto-play action is for.
package com.tnkfactory.ad.pub.internal;

import com.tnkfactory.ad.pub.AdBaseView;

public final class AutoPlayCallback {
    public final AdBaseView view;

    public AutoPlayCallback(AdBaseView view) {
        this.view = view;
    }
}
