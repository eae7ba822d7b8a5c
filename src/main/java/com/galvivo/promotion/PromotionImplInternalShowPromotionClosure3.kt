package com.galvivo.promotion

import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.promotion.ui.news.NewsV2Activity
import java.util.concurrent.atomic.AtomicReference

/** the news screen closed: promotion may show again, and the game hears it once */
internal class PromotionImplInternalShowPromotionClosure3(
    private val listenerRef: AtomicReference<Promotion.PromotionViewListener?>
) : NewsV2Activity.OnButtonClickedListener {
    override fun onClose() {
        PromotionImpl.mShowingPromotion.set(false)
        listenerRef.getAndSet(null)?.let {
            val result = ResultAPI()
            LoggerImpl.apiCallbackLog(Promotion.TAG, "showPromotion", result.toString())
            it.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
        }
    }
}
