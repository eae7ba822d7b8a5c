package com.galvivo.promotion

import com.galvivo.ResultAPI
import com.galvivo.protocol.promotionv2.Init

internal class PromotionImplRequestCompanionClosure(private val listener: (ResultAPI) -> Unit) : (Init, Int, ArrayList<PromotionNetwork.WebViewInfo>) -> Unit {
    override fun invoke(init: Init, count: Int, webViewInfoList: ArrayList<PromotionNetwork.WebViewInfo>) {
        listener(when {
            init.response.result.isFailure() -> ResultAPI(-5, ResultAPI.Code.PromotionNetworkError)
            init.response.isFailure() -> ResultAPI(-8, ResultAPI.Code.PromotionServerResponseError, init.response.resultMessage)
            else -> ResultAPI()
        })
    }
}
