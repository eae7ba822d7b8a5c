// Stand-in for the ADX SDK's NewsAd (not served): the news banner. The ad server is not rebuilt: loadAd shows
// the caller's layout (NewsViewBinder) in its ViewGroup; its banner view reports ad clicks, its title news clicks.
package com.talralin.ads.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talralin.ads.BannerAd;
import com.talralin.ads.NewsViewBinder;
import com.talralin.ads.common.AdConstants;

public class NewsAd {
    public interface NewsClickListener {
        void onNewsClicked();
    }

    private final Context context;
    private final NewsViewBinder binder;
    private final ViewGroup group;
    private BannerAd.BannerListener bannerListener;
    private NewsClickListener newsClickListener;
    private View view;

    public NewsAd(Context context, String adUnitId, AdConstants.BANNER_AD_SIZE adSize, NewsViewBinder binder, ViewGroup group) {
        this.context = context;
        this.binder = binder;
        this.group = group;
    }

    public void setBannerListener(BannerAd.BannerListener listener) {
        bannerListener = listener;
    }

    public void setNewsClickListener(NewsClickListener listener) {
        newsClickListener = listener;
    }

    public void loadAd() {
        view = LayoutInflater.from(context).inflate(binder.getLayoutId(), group, false);
        group.removeAllViews();
        group.addView(view);
        view.findViewById(binder.getBannerId()).setOnClickListener(v -> bannerListener.onAdClicked());
        view.findViewById(binder.getNewsTitleId()).setOnClickListener(v -> newsClickListener.onNewsClicked());
        bannerListener.onAdLoaded();
    }

    public void destroy() {
        group.removeView(view);
    }
}
