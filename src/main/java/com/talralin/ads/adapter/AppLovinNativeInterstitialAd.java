/*
 * Presents an AppLovin MAX native ad as an interstitial under the mediation layer's
 * IntersCustomEvent contract. loadAd checks the Activity context and the ad unit id, then
 * requestAd builds a MaxNativeAdLoader. The loader's listener stores the loaded ad and view,
 * creates the full-screen dialog and reports onAdLoaded, while revenue callbacks are converted to
 * eCPM and reported as paid events. show attaches impression and close listeners to that dialog
 * and shows it, and the dialog inserts the native view when created. A load must succeed before
 * show; destroy releases the ad and the loader.
 */
package com.talralin.ads.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.talralin.ads.common.ICustomEventListener;
import com.talralin.ads.common.IntersCustomEvent;
import com.talralin.ads.mediation.MediationSDK;
import com.talralin.library.standard.R;
import com.talralin.util.ADXLogUtil;
import com.applovin.mediation.AppLovinUtils;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;

import java.util.Map;

public class AppLovinNativeInterstitialAd extends IntersCustomEvent {
    private static final String TAG = "AdMobNativeInterstitialAd";

    private String mAdUnitId;
    private Activity mActivity;
    /**
     * Cleared in destroy, and every callback checks it for null, so events arriving after destroy
     * are dropped.
     */
    private ICustomEventListener mCustomEventListener;
    private MaxNativeAdLoader mNativeAdLoader;
    private MaxNativeAdView mNativeAdView;
    /**
     * The ad currently held; when a new one loads, the previous one is destroyed through the
     * loader first.
     */
    private MaxAd mNativeAd;
    /**
     * Created on each successful load and shown by show; it stays null until the first load
     * succeeds.
     */
    private AppLovinInterstitialDialog mDialog;

    @Override
    public void loadAd(Context context, Map<String, String> networkParam, ICustomEventListener customEventListener) {
        ADXLogUtil.d(TAG, ":::loadAd:::" + networkParam);

        // Stored before validation so each early failure below can still report onAdError.
        mCustomEventListener = customEventListener;

        if (context == null) {
            Log.d(TAG, "Context cannot be null.");

            if (mCustomEventListener != null) {
                mCustomEventListener.onAdError();
            }
            return;
        }

        // The loader, the native view and the dialog are all built with the Activity, so a
        // non-Activity Context fails the load.
        if (!(context instanceof Activity)) {
            Log.d(TAG, "An Activity Context is required.");

            if (mCustomEventListener != null) {
                mCustomEventListener.onAdError();
            }
            return;
        }

        mActivity = ((Activity) context);
        // The unit id may arrive under either key; zone_id is only read when adunit_id is absent
        // or empty.
        mAdUnitId = networkParam.get("adunit_id");
        if (TextUtils.isEmpty(mAdUnitId)) {
            mAdUnitId = networkParam.get("zone_id");
        }

        if (TextUtils.isEmpty(mAdUnitId)) {
            Log.d(TAG, "The AdUnitId cannot be null.");

            if (mCustomEventListener != null) {
                mCustomEventListener.onAdError();
            }
            return;
        }

        // Child users are rejected before any request is made, reported as a load error.
        if (AppLovinUtils.isChildUser()) {
            Log.d(TAG, "MobileAds.getRequestConfiguration() indicates the user is a child. AppLovin SDK 13.0.0 or higher does not support child users.");

            if (mCustomEventListener != null) {
                mCustomEventListener.onAdError();
            }
            return;
        }

        requestAd();
    }


    private void requestAd() {
        final String network = "AppLovin";
        final String adFormat = "NativeInterstitialAd";

        ADXLogUtil.logAdapterEvent(network, adFormat, "Load");

        mNativeAdLoader = new MaxNativeAdLoader(mAdUnitId, mActivity);
        // Asks the SDK not to retry failed loads itself, so a failure reaches onNativeAdLoadFailed
        // and is reported as onAdError.
        mNativeAdLoader.setExtraParameter("disable_auto_retries", "true");

        mNativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(MaxNativeAdView nativeAdView, final MaxAd ad) {
                ADXLogUtil.logAdapterEvent(network, adFormat, "Success");

                // Destroys the previously loaded ad before replacing it, so a reload does not keep
                // the old one.
                if (mNativeAd != null) {
                    mNativeAdLoader.destroy(mNativeAd);
                }

                mNativeAd = ad;
                mNativeAdView = nativeAdView;

                // The dialog is built here, but mNativeAdView is only attached in its onCreate
                // when it is first shown.
                mDialog = new AppLovinInterstitialDialog(mActivity);

                if (mCustomEventListener != null) {
                    mCustomEventListener.onAdLoaded();
                }
            }

            @Override
            public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                ADXLogUtil.logAdapterEvent(network, adFormat, "Failure, " + error.getCode() + "(" + error.getMessage() + ")");

                if (mCustomEventListener != null) {
                    mCustomEventListener.onAdError();
                }
            }

            @Override
            public void onNativeAdClicked(final MaxAd ad) {
                if (mCustomEventListener != null) {
                    mCustomEventListener.onAdClicked();
                }

                ADXLogUtil.logAdapterEvent(network, adFormat, "Click");
            }
        });

        mNativeAdLoader.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd applovinAd) {
                double revenue = applovinAd.getRevenue();
                // Revenue is for one impression, so multiplying by 1000 gives eCPM; for example, a
                // revenue of 0.0025 is reported as 2.5.
                double ecpm = revenue * 1000;

                if (MediationSDK.getInstance().getConfiguration().isSdkLog()) {
                    ADXLogUtil.d(TAG, "AppLovin onAdRevenuePaid - " + applovinAd);
                    ADXLogUtil.d(TAG, "AppLovin onAdRevenuePaid - Revenue : " + revenue + ", RevenuePrecision : " + applovinAd.getRevenuePrecision() + ", ecpm : " + ecpm);
                }

                if (mCustomEventListener != null) {
                    mCustomEventListener.onPaidEvent(ecpm);
                }
            }
        });

        // The prebuilt template from createNativeAdView is what the loader fills; the filled view
        // comes back in onNativeAdLoaded.
        mNativeAdLoader.loadAd(createNativeAdView());
    }

    @Override
    public void show() {
        ADXLogUtil.d(TAG, ":::show:::");

        // If show runs before a successful load, mDialog is null and the NullPointerException is
        // caught below, so the caller gets onAdFailedToShow instead of a crash.
        try {
            // The impression is reported from the dialog's show callback, so it fires only once
            // the dialog is on screen.
            mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    ADXLogUtil.logAdapterEvent("AppLovin", "NativeInterstitialAd", "Impression");

                    if (mCustomEventListener != null) {
                        mCustomEventListener.onAdImpression();
                    }
                }
            });

            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    ADXLogUtil.logAdapterEvent("AppLovin", "NativeInterstitialAd", "Closed");

                    if (mCustomEventListener != null) {
                        mCustomEventListener.onAdClosed();
                    }
                }
            });

            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();

            if (mCustomEventListener != null) {
                mCustomEventListener.onAdFailedToShow();
            }
        }
    }

    @Override
    public void destroy() {
        super.destroy();

        ADXLogUtil.d(TAG, ":::destroy:::");

        // Nulled first so SDK callbacks during or after teardown are not forwarded.
        mCustomEventListener = null;

        if (mNativeAdLoader != null) {
            // The held ad is destroyed through the loader while the loader is still alive, then
            // the loader itself.
            if (mNativeAd != null) {
                mNativeAdLoader.destroy(mNativeAd);
                mNativeAd = null;
            }

            mNativeAdLoader.destroy();
            mNativeAdLoader = null;
        }
    }

    /**
     * Binds the library's native template ids for headline, body, icon, media, options and
     * call-to-action into a MAX view for the loader to fill.
     */
    private MaxNativeAdView createNativeAdView() {
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(R.layout.applovin_native_template)
                .setTitleTextViewId(R.id.ad_headline)
                .setBodyTextViewId(R.id.ad_body)
                .setIconImageViewId(R.id.ad_icon)
                .setMediaContentViewGroupId(R.id.ad_media)
                .setOptionsContentViewGroupId(R.id.ad_options)
                .setCallToActionButtonId(R.id.ad_cta)
                .build();

        return new MaxNativeAdView(binder, mActivity);
    }

    /**
     * Translucent full-screen dialog without a title bar that hosts the loaded native view; its
     * close button dismisses it, which fires the dismiss listener set in show.
     */
    private class AppLovinInterstitialDialog extends Dialog {
        public AppLovinInterstitialDialog(Context context) {
            super(context, android.R.style.Theme_Translucent_NoTitleBar);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.applovin_native_interstitial_view);

            // Match-parent params make the native view fill the container.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mNativeAdView.setLayoutParams(params);
            RelativeLayout container = findViewById(R.id.ad_container);
            // Empties the container so it holds only the native view.
            container.removeAllViews();
            container.addView(mNativeAdView);

            findViewById(R.id.btn_close_ad).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
    }
}
