package com.galvivo.promotion

import android.os.Handler
import android.os.Looper
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

/** the player's invitation links and campaigns */
internal class PromotionImplGetAppInvitationDataClosure(
    private val fApiName: String,
    private val listener: Promotion.AppInvitationDataListener
) : (PromotionNetwork.Api) -> Unit {
    override fun invoke(api: PromotionNetwork.Api) {
        var data: Promotion.AppInvitationData? = null
        val result = when {
            api.response.result.isFailure() -> ResultAPI(-5, ResultAPI.Code.PromotionNetworkError)
            api.response.isFailure() -> ResultAPI(-8, ResultAPI.Code.PromotionServerResponseError, api.response.resultMessage)
            else -> runCatching { data = Promotion.AppInvitationData(api.response.contentString); ResultAPI() }
                .getOrElse { ResultAPI(-8, ResultAPI.Code.PromotionInvalidResponseData, it.toString()) }
        }
        LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())
        Handler(Looper.getMainLooper()).post { listener.onAppInvitationData(result, data) }
    }
}
