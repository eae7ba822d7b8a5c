/*
 * Bridges promotion dialog events to the caller's PromotionViewListener for the activity that
 * hosts the dialog. Both close paths wait 100 ms on the main looper. If PromotionImpl still holds
 * a dialog, they dismiss it, clear the shared dialog listener, reset the showing flag, log the
 * callback and notify the listener. The dialog reference is then cleared and the activity finished
 * in either case. Show and playback events are forwarded with matching result types, and finishing
 * playback also finishes the activity.
 */
package com.galvivo.promotion

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

class PromotionImplInternalShowPromotionOnCreatePromotionDialogListenerClosure11x1x1 internal constructor(private val activity: Activity, private val fApiName: String, private val promotionWebviewType: Promotion.PromotionWebviewType, private val listener: Promotion.PromotionViewListener?) : PromotionDialog.PromotionDialogListener
{
    override fun needDialogClosed(result: ResultAPI, scheme: String)
    {
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed(Runnable {
            PromotionImpl.mPromotionDialog?.let()
            {
                it.dismissMercury()
                PromotionImpl.mPromotionDialogListener = null
                PromotionImpl.mShowingPromotion.set(false)
                LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())
                // Banner and banner detail types report CLOSED, and any other webview type reports
                // GOBACK.
                if (promotionWebviewType == Promotion.PromotionWebviewType.BANNER_DETAIL || promotionWebviewType == Promotion.PromotionWebviewType.BANNER )
                    listener?.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
                else
                    listener?.onPromotionView(result, Promotion.PromotionViewResultType.GOBACK)
            }
            // This runs even when the let block was skipped, so a null dialog still finishes the
            // activity, just without a listener callback.
            PromotionImpl.mPromotionDialog = null
            activity.finish()
        }, 100)
    }

    override fun needDialogClosed(result: ResultAPI)
    {
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed(Runnable {
            PromotionImpl.mPromotionDialog?.let()
            {
                it.dismissMercury()
                PromotionImpl.mPromotionDialogListener = null
                PromotionImpl.mShowingPromotion.set(false)
                LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())
                listener?.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
            }
            PromotionImpl.mPromotionDialog = null
            activity.finish()
        }, 100)
    }

    override fun onDialogShow()
    {
        val resultAPI = ResultAPI()
        LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, resultAPI.toString())
        listener?.onPromotionView(resultAPI, Promotion.PromotionViewResultType.OPENED)
    }
    override fun onPlaybackStart(result: ResultAPI) { listener?.onPromotionView(result, Promotion.PromotionViewResultType.START_PLAYBACK) }
    override fun onPlaybackFinish(result: ResultAPI)
    {
        listener?.onPromotionView(result, Promotion.PromotionViewResultType.FINISH_PLAYBACK)
        activity.finish()
    }
}
