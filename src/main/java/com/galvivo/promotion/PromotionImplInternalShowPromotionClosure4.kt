package com.galvivo.promotion

import com.galvivo.Promotion
import com.galvivo.promotion.ui.news.Navigation
import com.galvivo.promotion.ui.news.NewsV2Activity

/** a news menu opened: its red dot goes until the menu changes again */
internal class PromotionImplInternalShowPromotionClosure4 : NewsV2Activity.OnMenuListener {
    override fun onMenuSelected(menu: Navigation.Menu) {
        val target = if (menu.promotionType == "fixed_notice") Promotion.PromotionBadgeTarget.NOTICE else Promotion.PromotionBadgeTarget.NEWS
        PromotionBadgeManager.memorizeContentsRequest(target, menu.id.toString())
    }
}
