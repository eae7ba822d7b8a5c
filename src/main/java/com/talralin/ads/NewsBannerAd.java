/*
 * Wraps a NewsAd and relays its banner callbacks (loaded, error with code, ad click) and its
 * news-click callback to one optional NewsBannerListener. The constructor creates the NewsAd and
 * both relays. loadAd and destroy then hand off to the NewsAd, and after destroy the wrapper no
 * longer holds it.
 */
package com.talralin.ads;

import android.content.Context;
import android.view.ViewGroup;

import com.talralin.ads.common.AdConstants;
import com.talralin.ads.news.NewsAd;

public class NewsBannerAd {
    private NewsAd mNewsAd;
    /**
     * Read when each callback fires, not at construction, so a listener set after the constructor
     * still receives events; while it is null, events are dropped.
     */
    private NewsBannerListener mNewsBannerListener;

    /**
     * Callbacks the caller implements; onAdError receives the code the NewsAd reported, unchanged.
     */
    public interface NewsBannerListener {
        void onAdLoaded();

        void onAdError(int code);

        void onAdClicked();

        void onNewsClicked();
    }

    public NewsBannerAd(Context context, String adUnitId, AdConstants.BANNER_AD_SIZE adSize, NewsViewBinder newsViewBinder, ViewGroup group) {
        mNewsAd = new NewsAd(context, adUnitId, adSize, newsViewBinder, group);

        mNewsAd.setBannerListener(new BannerAd.BannerListener() {
            @Override
            public void onAdLoaded() {
                if (mNewsBannerListener != null) {
                    mNewsBannerListener.onAdLoaded();
                }
            }

            @Override
            public void onAdError(int code) {
                if (mNewsBannerListener != null) {
                    mNewsBannerListener.onAdError(code);
                }
            }

            @Override
            public void onAdClicked() {
                if (mNewsBannerListener != null) {
                    mNewsBannerListener.onAdClicked();
                }
            }
        });

        mNewsAd.setNewsClickListener(new NewsAd.NewsClickListener() {
            @Override
            public void onNewsClicked() {
                if (mNewsBannerListener != null) {
                    mNewsBannerListener.onNewsClicked();
                }
            }
        });
    }

    public void setNewsBannerListener(NewsBannerListener newsBannerListener) {
        mNewsBannerListener = newsBannerListener;
    }

    public void loadAd() {
        if (mNewsAd != null) {
            mNewsAd.loadAd();
        }
    }

    public void destroy() {
        if (mNewsAd != null) {
            mNewsAd.destroy();
            // Clearing the reference makes a later loadAd or a second destroy do nothing instead
            // of reaching a destroyed NewsAd.
            mNewsAd = null;
        }
    }
}
