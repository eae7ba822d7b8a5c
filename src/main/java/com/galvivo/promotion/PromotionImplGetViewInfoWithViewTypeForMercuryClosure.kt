/*
 * Reports the outcome of a finished promotion Init request to an optional listener on the main
 * thread. A transport failure is checked before a server failure, so it wins when both occur; only
 * a fully successful response is combined into JSON.
 */
package com.galvivo.promotion

import android.os.Handler
import android.os.Looper
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.promotionv2.Init

/**
 * Invoked as a three-argument function; isForced and mercuryViewID are only passed on to
 * combineViewInfoForMercury.
 */
internal class PromotionImplGetViewInfoWithViewTypeForMercuryClosure (private val listener: Promotion.PromotionViewInfoWithJSONListener?, private val isForced: Boolean, private val mercuryViewID: Int): (Init, Int, ArrayList<PromotionNetwork.WebViewInfo>) -> Unit {
    override fun invoke(apiRequest: Init, requestId: Int, webViewInfoArrayList: ArrayList<PromotionNetwork.WebViewInfo>) {
        var apiResult : ResultAPI?

        if (apiRequest.response.result.isFailure()) {
            LoggerImpl.i("[Promotion::getViewInfoWithViewTypeForMercuryModule] request failed")
            apiResult = ResultAPI(-5, ResultAPI.Code.PromotionNetworkError)
            // Copied into a val so the posted lambda captures a fixed value rather than the
            // mutable var.
            val networkErrorResult: ResultAPI = apiResult
            Handler(Looper.getMainLooper()).post(Runnable { listener?.onReceiveInfo(networkErrorResult, null) })
        }
        else if (apiRequest.response.isFailure()) {
            LoggerImpl.i("[Promotion::getViewInfoWithViewTypeForMercuryModule] response failed")
            apiResult = ResultAPI(-8, ResultAPI.Code.PromotionServerResponseError)
            val serverErrorResult: ResultAPI = apiResult
            Handler(Looper.getMainLooper()).post(Runnable { listener?.onReceiveInfo(serverErrorResult, null) })
        }
        else {
            LoggerImpl.i("[Promotion::getViewInfoWithViewTypeForMercuryModule] success")
            val resultJson = PromotionImpl.combineViewInfoForMercury(isForced, mercuryViewID, apiRequest, requestId, webViewInfoArrayList)
            val resultAPI = ResultAPI(ResultAPI.Code.Success, apiRequest.response.resultMessage)
            // deliver the result on the main thread
            val handler = Handler(Looper.getMainLooper())
            // With a null listener the posted runnable does nothing; the JSON is built on the
            // calling thread before posting.
            handler.post(Runnable { listener?.onReceiveInfo(resultAPI, resultJson) })
        }
    }
}
