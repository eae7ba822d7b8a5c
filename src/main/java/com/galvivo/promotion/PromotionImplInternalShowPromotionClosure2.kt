package com.galvivo.promotion

import com.galvivo.Promotion
import com.galvivo.promotion.ui.news.NewsV2Activity

/** "don't show today" on the news screen: the news (or notice) opened without force stays shut until tomorrow */
internal class PromotionImplInternalShowPromotionClosure2(private val promotionViewType: Promotion.PromotionViewType) : NewsV2Activity.OnForceListener {
    override fun onClickedForceButton(type: String) {
        PromotionImpl.saveForceTime(promotionViewType.value)
    }
}
