package com.galvivo.promotion

import android.os.Handler
import android.os.Looper
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.promotionv2.Review

internal class PromotionImplShowReviewClosure(
    private val fApiName: String,
    private val listener: Promotion.PromotionViewListener?
) : (Review) -> Unit {
    override fun invoke(review: Review) {
        // A network failure is checked before the server's own result: -5 for the network, -8 for
        // a server error, which carries its message.
        val failure = when {
            review.response.result.isFailure() -> ResultAPI(-5, ResultAPI.Code.PromotionNetworkError)
            review.response.isFailure() -> ResultAPI(-8, ResultAPI.Code.PromotionServerResponseError, review.response.resultMessage)
            else -> null
        }
        if (failure != null) {
            LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, failure.toString())
            // On failure, the listener (if any) is told CLOSED on the main thread.
            Handler(Looper.getMainLooper()).post { listener?.onPromotionView(failure, Promotion.PromotionViewResultType.CLOSED) }
            return
        }
        // The review is shown on the main thread.
        Handler(Looper.getMainLooper()).post { PromotionImpl.internalShowReview(review, listener) }
    }
}
