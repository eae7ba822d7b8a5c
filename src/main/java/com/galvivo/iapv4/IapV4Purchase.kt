/*
 * Starts a one-time product purchase. A pre-purchase request goes to the server first, and only if
 * it succeeds is the selected market asked to buy, after which a purchase-start revenue event is
 * sent. If the pre-purchase fails, the market is never called. Instead the listener is finished
 * with an IAPV4ResponseError result that carries the server's result code and message.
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

suspend fun IapV4Impl.purchase(
    jsonPrePurchaseData: JSONObject,
    marketPid: String,
    iapPayload: String?,
    quantity: Int,
    listener: IAPV4.IAPV4PurchaseListener,
    gameProduct: IAPV4.IAPV4Product
) {
    val purchase: Purchase = IapV4Network.purchase(
        IapV4Network.REQUEST_NETWORK_API.REQUEST_PRE_PURCHASE,
        jsonPrePurchaseData
    )

    if (purchase.response.isSuccess) {
        // A listener that is already an InnerPurchaseListener is reused as it is. Otherwise the
        // caller's listener is wrapped and given marketPid, so the market reports back through the
        // wrapper.
        val innerListener = if (listener is InnerPurchaseListener) listener else InnerPurchaseListener(listener).apply { this.marketPid = marketPid }
        (markets[selectedMarket] as BaseMarketAPI).purchase(marketPid, iapPayload, quantity, innerListener)

        // sendStandardRevenueEvent.PURCHASE_START
        try {
            val analyticsRevenue = Analytics.AnalyticsRevenue()
            analyticsRevenue.apply {
                productType = gameProduct.productType
                currency = gameProduct.currency
                title = gameProduct.title
                pid = gameProduct.marketPid
                // Formats the price with the default locale's NumberFormat, so 1234.5 becomes text
                // such as 1,234.5 under an English locale.
                price = NumberFormat.getInstance().format(gameProduct.price)
                itemCount = quantity
            }
            AnalyticsImpl.sendStandardRevenueEvent(AnalyticsProviderAdapter.StandardEventType.PURCHASE_START, analyticsRevenue)
        } catch (exception: Throwable) {
            LoggerImpl.d("[HiveIAP] Purchase sendStandardRevenueEvent exception : $exception")
        }
    } else {
        val message = "[HiveIAP] Purchase pre-purchase response failed(${purchase.response.iapV4Result}): ${purchase.response.iapV4ResultMsg}"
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
