package com.galvivo.promotion

import com.galvivo.promotion.ui.PromotionView
import com.galvivo.promotion.ui.news.BannerList
import com.galvivo.promotion.ui.news.NewsV2Activity

/** a news banner touched: the click is logged, then its link (tagged with the click) is opened */
internal class PromotionImplInternalShowPromotionClosure5 : NewsV2Activity.OnViewListener {
    override fun onBannerClicked(banner: BannerList.Banner) {
        PromotionNetwork.newsLogClickAPI(PromotionNetwork.WebViewInfo(banner.originJson), NewsLogClickCallback(PromotionView.WebViewInfo(banner.originJson)))
    }
}
