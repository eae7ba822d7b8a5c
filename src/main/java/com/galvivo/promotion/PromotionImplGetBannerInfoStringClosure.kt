package com.galvivo.promotion

import android.os.Handler
import android.os.Looper
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

/** the banners the server runs now, as data */
internal class PromotionImplGetBannerInfoStringClosure(
    private val fApiName: String,
    private val listener: Promotion.PromotionBannerInfoListener?
) : (PromotionNetwork.Api) -> Unit {
    override fun invoke(api: PromotionNetwork.Api) {
        val result = when {
            api.response.result.isFailure() -> ResultAPI(-5, ResultAPI.Code.PromotionNetworkError)
            api.response.isFailure() -> ResultAPI(-8, ResultAPI.Code.PromotionServerResponseError, api.response.resultMessage)
            else -> ResultAPI()
        }
        val banners = if (result.isSuccess) ArrayList<Promotion.PromotionBanner>().apply {
            api.response.contentJSONObject.optJSONArray("banner")?.let { array ->
                for (i in 0 until array.length()) array.optJSONObject(i)?.let { add(Promotion.PromotionBanner(it)) }
            }
        } else null
        LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())
        Handler(Looper.getMainLooper()).post { listener?.onReceiveInfo(result, banners) }
    }
}
