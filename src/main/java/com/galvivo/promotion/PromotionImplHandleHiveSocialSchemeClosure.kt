/*
 * Receives the share result from the promotion share flow and only writes it to the info log, with
 * no further action.
 */
package com.galvivo.promotion

import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

class PromotionImplHandleHiveSocialSchemeClosure internal constructor() : Promotion.PromotionShareListener
{
    override fun onPromotionShare(result: ResultAPI)
    {
        LoggerImpl.i("[Promotion] handleHiveSocialScheme showUAShare(result: ${result})")
    }
}
