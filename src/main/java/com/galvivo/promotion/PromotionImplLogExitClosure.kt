package com.galvivo.promotion

import com.galvivo.logger.LoggerImpl

internal object PromotionImplLogExitClosure : (PromotionNetwork.Api) -> Unit {
    override fun invoke(api: PromotionNetwork.Api) {
        LoggerImpl.d("[Promotion::logExit] ${api.response}")
    }
}
