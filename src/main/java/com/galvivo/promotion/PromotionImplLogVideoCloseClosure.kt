package com.galvivo.promotion

import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.promotionv2.VideoClose

internal object PromotionImplLogVideoCloseClosure : (VideoClose) -> Unit {
    override fun invoke(api: VideoClose) {
        LoggerImpl.d("[Promotion::logVideoClose] ${api.response}")
    }
}
