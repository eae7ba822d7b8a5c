package com.galvivo.promotion

import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.promotionv2.Init

/** the companion (acquisition) report is sent once */
internal object PromotionImplSetAcquisitionAchievedClosure : (Init, Int, ArrayList<PromotionNetwork.WebViewInfo>) -> Unit {
    override fun invoke(init: Init, count: Int, webViewInfoList: ArrayList<PromotionNetwork.WebViewInfo>) {
        if (init.response.isFailure()) {
            LoggerImpl.w("[Promotion::setAcquisitionAchieved] failed : ${init.response}")
            return
        }
        Property.INSTANCE.setValue("promotion.is_companion_sended", "promotion.is_companion_sended")
        Property.INSTANCE.writeProperties()
    }
}
