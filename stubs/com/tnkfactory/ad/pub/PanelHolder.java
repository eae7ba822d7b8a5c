// Stand-in for the TNK Pub SDK's PanelHolder (not served): where an ad view's close panel goes.
package com.tnkfactory.ad.pub;

public class PanelHolder implements AdBaseView.AdEventListener {
    public ClosePanel panel;
    public int index;
}
