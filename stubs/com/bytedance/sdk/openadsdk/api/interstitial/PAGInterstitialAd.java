// Stand-in for Pangle's PAGInterstitialAd (not served). The ad service is not rebuilt: a load gives an empty ad,
// shown as a full-screen dialog that reports being shown, tapped (a click) and dismissed.
package com.bytedance.sdk.openadsdk.api.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public class PAGInterstitialAd {
    private PAGInterstitialAdInteractionListener listener;

    public static void loadAd(String placementId, PAGInterstitialRequest request, PAGInterstitialAdLoadListener listener) {
        listener.onAdLoaded(new PAGInterstitialAd());
    }

    public void setAdInteractionListener(PAGInterstitialAdInteractionListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View content = new View(activity);
        content.setOnClickListener(v -> listener.onAdClicked());
        dialog.setContentView(content);
        dialog.setOnShowListener(d -> listener.onAdShowed());
        dialog.setOnDismissListener(d -> listener.onAdDismissed());
        dialog.show();
    }
}
