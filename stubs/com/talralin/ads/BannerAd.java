// Stand-in for the ADX SDK's BannerAd (AdxCorp ADX library, renamed com.talralin; not served): its listener.
package com.talralin.ads;

public class BannerAd {
    public interface BannerListener {
        void onAdLoaded();

        void onAdError(int code);

        void onAdClicked();
    }
}
