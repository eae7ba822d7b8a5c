package com.galvivo.promotion

import android.os.Handler
import android.os.Looper
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

/** who invited the player, if anyone */
internal class PromotionImplGetAppInvitationSenderInfoClosure(
    private val fApiName: String,
    private val listener: Promotion.AppInvitationSenderInfoListener
) : (PromotionNetwork.Api) -> Unit {
    override fun invoke(api: PromotionNetwork.Api) {
        val result = when {
            api.response.result.isFailure() -> ResultAPI(-5, ResultAPI.Code.PromotionNetworkError)
            api.response.isFailure() -> ResultAPI(-8, ResultAPI.Code.PromotionServerResponseError, api.response.resultMessage)
            else -> ResultAPI()
        }
        val info = if (result.isSuccess) {
            Promotion.AppInvitationSenderInfo(api.response.resultCode, api.response.contentJSONObject.optString("sender_vid"))
        } else null
        LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())
        Handler(Looper.getMainLooper()).post { listener.onAppInvitationSenderInfo(result, info) }
    }
}
