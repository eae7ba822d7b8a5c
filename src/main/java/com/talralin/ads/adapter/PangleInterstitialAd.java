/*
 * Presents a Pangle interstitial under the mediation layer's IntersCustomEvent contract. loadAd
 * checks the Activity context, app id and placement id and reads an optional eCPM. If the Pangle
 * SDK has not initialised successfully, it initialises it with a consent-aware config, and only
 * then does requestAd load and keep the interstitial. show registers a listener that reports
 * impression, paid event, click and close, then shows the ad on the stored Activity. destroy drops
 * the listener and the ad.
 */
package com.talralin.ads.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talralin.ads.common.ADXGdprManager;
import com.talralin.ads.common.ICustomEventListener;
import com.talralin.ads.common.IntersCustomEvent;
import com.talralin.ads.mediation.MediationSDK;
import com.talralin.gdpr.ADXGDPR;
import com.talralin.util.ADXLogUtil;
import com.bytedance.sdk.openadsdk.api.init.PAGConfig;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest;

import java.util.Map;

public class PangleInterstitialAd extends IntersCustomEvent {
    private static final String TAG = "AdxAdPieInterstitialAd";

    private Activity mActivity;
    private String mAppId;
    private String mAdUnitId;
    /**
     * Cleared in destroy, and every callback checks it, so SDK events after destroy are dropped.
     */
    private ICustomEventListener mCustomEventListener;
    private PAGInterstitialAd mInterstitialAd;
    /**
     * eCPM taken from the network parameters, not from the SDK, and reported with each impression.
     */
    private double mEcpm;


    @Override
    public void loadAd(Context context, Map<String, String> networkParam, ICustomEventListener customEventListener) {
        ADXLogUtil.d(TAG, ":::loadAd:::" + networkParam);

        mCustomEventListener = customEventListener;

        if (context == null) {
            Log.d(TAG, "Activity cannot be null.");

            if (mCustomEventListener != null) {
                mCustomEventListener.onAdError();
            }
            return;
        }

        if (!(context instanceof Activity)) {
            Log.d(TAG, "An Activity Context is required.");

            if (mCustomEventListener != null) {
                mCustomEventListener.onAdError();
            }
            return;
        }

        mActivity = ((Activity) context);

        mAppId = networkParam.get("app_id");
        mAdUnitId = networkParam.get("placement_id");
        try {
            // A missing or non-numeric value throws here and is caught, so mEcpm keeps its prior
            // value, 0.0 on a fresh instance; for example, "2.5" is reported as 2.5 when shown.
            mEcpm = Double.parseDouble(networkParam.get("ecpm"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both ids are required: the app id to initialise the SDK and the placement id to request
        // the ad.
        if (TextUtils.isEmpty(mAppId)) {
            Log.d(TAG, "The AppId cannot be null.");

            if (mCustomEventListener != null) {
                mCustomEventListener.onAdError();
            }
            return;
        }

        if (TextUtils.isEmpty(mAdUnitId)) {
            Log.d(TAG, "The AdUnitId cannot be null.");

            if (mCustomEventListener != null) {
                mCustomEventListener.onAdError();
            }
            return;
        }

        // When the SDK already reports a successful init, the request goes out at once; otherwise
        // it waits for the init callback, and an init failure is reported as a load error.
        if (!PAGSdk.isInitSuccess()) {
            PAGSdk.PAGInitCallback pagInitCallback = new PAGSdk.PAGInitCallback() {
                @Override
                public void success() {
                    Log.i(TAG, "Pangle SDK initialization is completed.");
                    requestAd();
                }

                @Override
                public void fail(int code, String msg) {
                    Log.i(TAG, "Pangle SDK failed to initialize. (" + code + ", " + msg + ")");


                    if (mCustomEventListener != null) {
                        mCustomEventListener.onAdError();
                    }
                }
            };

            PAGSdk.init(context, buildConfig(), pagInitCallback);
        } else {
            requestAd();
        }
    }

    /**
     * Builds the init config from mAppId and the stored GDPR result, so loadAd must have set
     * mActivity and mAppId first. The stored result is used as an index into
     * ADXConsentState.values(), so it must lie within the enum's range.
     */
    private PAGConfig buildConfig() {
        // Consent is withheld only when the stored GDPR state is "denied".
        return new PAGConfig.Builder()
                .appId(mAppId)
                .setGDPRConsent(ADXGDPR.ADXConsentState.values()[ADXGdprManager.getResultGDPR(mActivity)] == ADXGDPR.ADXConsentState.ADXConsentStateDenied ? 0 : 1)
                .useTextureView(false)
                .debugLog(MediationSDK.getInstance().getConfiguration().isSdkLog())
                .supportMultiProcess(true)
                .build();
    }

    private void requestAd() {
        final String network = "Pangle";
        final String adFormat = "InterstitialAd";

        ADXLogUtil.logAdapterEvent(network, adFormat, "Load");

        PAGInterstitialRequest interstitialRequest = new PAGInterstitialRequest();

        // A loaded ad is kept in mInterstitialAd for show; a failed load reports onAdError and
        // leaves any earlier ad in place.
        PAGInterstitialAd.loadAd(mAdUnitId, interstitialRequest, new PAGInterstitialAdLoadListener() {
            @Override
            public void onError(int code, String errorMsg) {
                ADXLogUtil.logAdapterEvent(network, adFormat, "Failure, " + code + "(" + errorMsg + ")");

                if (mCustomEventListener != null) {
                    mCustomEventListener.onAdError();
                }
            }

            @Override
            public void onAdLoaded(PAGInterstitialAd pagInterstitialAd) {
                ADXLogUtil.logAdapterEvent(network, adFormat, "Success");
                mInterstitialAd = pagInterstitialAd;

                if (mCustomEventListener != null) {
                    mCustomEventListener.onAdLoaded();
                }
            }
        });
    }

    @Override
    public void show() {
        if (mInterstitialAd != null) {
            // The interaction listener is attached at show time, so impression, click and close
            // are reported only for an ad shown through this method.
            mInterstitialAd.setAdInteractionListener(new PAGInterstitialAdInteractionListener() {
                @Override
                public void onAdShowed() {
                    ADXLogUtil.logAdapterEvent("Pangle", "InterstitialAd", "Impression");

                    if (mCustomEventListener != null) {
                        mCustomEventListener.onAdImpression();
                        // The paid event reuses the configured eCPM and is sent right after
                        // onAdImpression on each impression callback.
                        mCustomEventListener.onPaidEvent(mEcpm);
                    }
                }

                @Override
                public void onAdClicked() {
                    ADXLogUtil.logAdapterEvent("Pangle", "InterstitialAd", "Click");

                    if (mCustomEventListener != null) {
                        mCustomEventListener.onAdClicked();
                    }
                }

                @Override
                public void onAdDismissed() {
                    ADXLogUtil.logAdapterEvent("Pangle", "InterstitialAd", "Closed");

                    if (mCustomEventListener != null) {
                        mCustomEventListener.onAdClosed();
                    }
                }
            });

            mInterstitialAd.show(mActivity);
        } else {
            // Showing before a successful load only logs; no listener callback is made.
            Log.d(TAG, "Interstitial ad not ready.");
        }
    }

    @Override
    public void destroy() {
        super.destroy();

        ADXLogUtil.d(TAG, ":::destroy:::");

        mCustomEventListener = null;
        if (mInterstitialAd != null) {
            // Dropping the reference makes a later show only log "not ready".
            mInterstitialAd = null;
        }
    }
}
