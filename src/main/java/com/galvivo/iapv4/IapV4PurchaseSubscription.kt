/*
 * Starts a subscription purchase. It first sends a pre-purchase request to the server, then calls
 * the selected market's purchaseSubscription with the caller's param, then sends a purchase-start
 * revenue event. A failed pre-purchase ends the flow at once through onPurchaseFinish with code
 * -8, IAPV4ResponseError and no receipt, and the market is never reached.
 */
package com.galvivo.iapv4

import com.galvivo.Analytics
import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.analytics.provider.AnalyticsProviderAdapter
import com.galvivo.iapv4.IapV4Impl.InnerPurchaseListener
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.iapv4.Purchase
import org.json.JSONObject
import java.text.NumberFormat

suspend fun IapV4Impl.purchaseSubscription(
    jsonPrePurchaseData: JSONObject,
    param: IAPV4.IAPV4PurchaseParam,
    listener: IAPV4.IAPV4PurchaseListener,
    marketPid: String,
    gameProduct: IAPV4.IAPV4Product
) {
    val purchase: Purchase = IapV4Network.purchase(
        IapV4Network.REQUEST_NETWORK_API.REQUEST_PRE_PURCHASE,
        jsonPrePurchaseData
    )

    if (purchase.response.isSuccess) {
        // The caller's listener is wrapped, and tagged with marketPid, unless it is already an
        // InnerPurchaseListener. This way the market's result always arrives through an inner
        // listener.
        val innerListener = if (listener is InnerPurchaseListener) listener else InnerPurchaseListener(listener).apply { this.marketPid = marketPid }
        (markets[selectedMarket] as BaseMarketAPI).purchaseSubscription(param, innerListener)

        // sendStandardRevenueEvent.PURCHASE_START
        try {
            val analyticsRevenue = Analytics.AnalyticsRevenue()
            // Unlike the one-time purchase, no itemCount is set here, so the event carries no
            // quantity from this call.
            analyticsRevenue.apply {
                productType = gameProduct.productType
                currency = gameProduct.currency
                title = gameProduct.title
                pid = gameProduct.marketPid
                price = NumberFormat.getInstance().format(gameProduct.price)
            }
            AnalyticsImpl.sendStandardRevenueEvent(AnalyticsProviderAdapter.StandardEventType.PURCHASE_START, analyticsRevenue)
        } catch (exception: Throwable) {
            LoggerImpl.d("[HiveIAP] PurchaseSubscription sendStandardRevenueEvent exception : $exception, gameProduct price : ${gameProduct.price}")
        }
    } else {
        val message = "[HiveIAP] PurchaseSubscription pre-purchase response failed(${purchase.response.iapV4Result}): ${purchase.response.iapV4ResultMsg}"
        LoggerImpl.w(message)
        onPurchaseFinish(
            ResultAPI(
                -8,
                ResultAPI.Code.IAPV4ResponseError,
                message
            ),
            null,
            listener
        )
    }
}
