// Stand-in for the ADX SDK's ICustomEventListener (not served): what a mediation adapter reports to the engine.
package com.talralin.ads.common;

public interface ICustomEventListener {
    void onAdLoaded();

    void onAdError();

    void onAdImpression();

    void onAdClicked();

    void onAdClosed();

    void onAdFailedToShow();

    void onPaidEvent(double ecpm);
}
