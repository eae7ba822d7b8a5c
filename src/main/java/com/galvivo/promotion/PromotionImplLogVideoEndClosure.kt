package com.galvivo.promotion

import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.promotionv2.VideoEnd

internal object PromotionImplLogVideoEndClosure : (VideoEnd) -> Unit {
    override fun invoke(api: VideoEnd) {
        LoggerImpl.d("[Promotion::logVideoEnd] ${api.response}")
    }
}
