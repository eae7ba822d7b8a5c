package com.galvivo.promotion

import com.galvivo.promotion.ui.news.NewsV2Activity
import kotlinx.coroutines.CoroutineScope

/** drops the banner lists of menus the new navigation no longer has */
@Suppress("FunctionName")
internal fun PromotionImplRequestNavigationClosure3x2(menuList: ArrayList<PromotionNetwork.Menu>): suspend CoroutineScope.() -> Unit = {
    val ids = menuList.map { it.id }.toSet()
    NewsV2Activity.bannerLists.keys.retainAll(ids)
}
