package com.galvivo.promotion

import android.os.Handler
import android.os.Looper
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

/** the listener of a promotion dialog shown over the game's own window: closing dismisses the dialog only */
internal fun promotionDialogListener(fApiName: String, listener: Promotion.PromotionViewListener?) =
    object : PromotionDialog.PromotionDialogListener {
        override fun onDialogShow() {
            LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, ResultAPI().toString())
            listener?.onPromotionView(ResultAPI(), Promotion.PromotionViewResultType.OPENED)
        }

        override fun needDialogClosed(result: ResultAPI) = close(result, Promotion.PromotionViewResultType.CLOSED)

        override fun needDialogClosed(result: ResultAPI, scheme: String) = close(result, Promotion.PromotionViewResultType.GOBACK)

        override fun onPlaybackStart(result: ResultAPI) {
            listener?.onPromotionView(result, Promotion.PromotionViewResultType.START_PLAYBACK)
        }

        override fun onPlaybackFinish(result: ResultAPI) {
            listener?.onPromotionView(result, Promotion.PromotionViewResultType.FINISH_PLAYBACK)
        }

        private fun close(result: ResultAPI, type: Promotion.PromotionViewResultType) {
            Handler(Looper.getMainLooper()).postDelayed({
                PromotionImpl.mPromotionDialog?.dismissMercury()
                PromotionImpl.mPromotionDialog = null
                PromotionImpl.mPromotionDialogListener = null
                PromotionImpl.mShowingPromotion.set(false)
                LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())
                listener?.onPromotionView(result, type)
            }, 100)
        }
    }
