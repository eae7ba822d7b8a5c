package com.galvivo.iapv4

import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

/**
 * The market slot of a market with no library here: every call answers that the market is not supported.
 */
internal object NotSupportMarket : BaseMarketAPI() {
    private fun notSupported(api: String): ResultAPI {
        LoggerImpl.w(null, "[HiveIAP] NotSupportMarket $api")
        return ResultAPI(-2, ResultAPI.Code.IAPV4NotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED")
    }

    override fun marketConnect(listener: IAPV4.IAPV4MarketInfoListener) =
        listener.onIAPV4MarketInfo(notSupported("marketConnect"), null)

    override fun getProductInfo(listener: IAPV4.IAPV4ProductInfoListener) =
        listener.onIAPV4ProductInfo(notSupported("getProductInfo"), null, 0)

    override fun purchase(marketPid: String, iapPayload: String?, quantity: Int, listener: IAPV4.IAPV4PurchaseListener) =
        listener.onIAPV4Purchase(notSupported("purchase"), null)

    override fun restore(listener: IAPV4.IAPV4RestoreListener) =
        listener.onIAPV4Restore(notSupported("restore"), null)

    override fun transactionFinish(marketPid: String, listener: IAPV4.IAPV4TransactionFinishListener) =
        listener.onIAPV4TransactionFinish(notSupported("transactionFinish"), marketPid)
}
