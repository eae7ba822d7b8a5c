/*
 * Function object that delegates building post data from a promotion view's web view info and tag
 * to PromotionImpl.
 */
package com.galvivo.promotion

import com.galvivo.promotion.ui.PromotionView

internal object PromotionImplInternalShowPromotionOnCreateClosure11x1x2 : (PromotionView.WebViewInfo, String) -> String {
    override fun invoke(webViewInfo: PromotionView.WebViewInfo, tag: String): String = PromotionImpl.generatePromotionViewPostData(webViewInfo, tag)
}
