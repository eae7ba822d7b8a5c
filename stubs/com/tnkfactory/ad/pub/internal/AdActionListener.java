// Stand-in for the TNK Pub SDK's AdActionListener (not served): what an ad view tells its owner.
package com.tnkfactory.ad.pub.internal;

public interface AdActionListener {
    void onAdClicked();

    void onAdShown();
}
