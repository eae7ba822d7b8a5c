// Stand-in for AppLovinUtils of Google's AdMob AppLovin mediation adapter (com.google.ads.mediation:applovin, not served).
// It tells whether the ad request configuration marks the user as a child; nothing here sets one.
package com.applovin.mediation;

public class AppLovinUtils {
    public static boolean isChildUser() {
        return false;
    }
}
