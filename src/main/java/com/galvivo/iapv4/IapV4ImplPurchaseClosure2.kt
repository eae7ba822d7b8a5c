/*
 * Runs the pre-purchase step of a purchase as a suspend block. It sends jsonPrePurchaseData to the
 * server. Only if that reply succeeds does it start the purchase on the market in
 * IapV4Impl.markets keyed by selectedMarket and then report a PURCHASE_START revenue event built
 * from gameProduct. A failed reply ends the purchase through IapV4Impl.onPurchaseFinish with a -8
 * IAPV4ResponseError.
 */
package com.galvivo.iapv4

import com.galvivo.Analytics
import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.analytics.provider.AnalyticsProviderAdapter
import com.galvivo.logger.LoggerImpl
import java.text.NumberFormat
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

internal class IapV4ImplPurchaseClosure2(
    private val jsonPrePurchaseData: JSONObject,
    private val marketPid: String,
    private val iapPayload: String?,
    private val quantity: Int,
    private val listener: IAPV4.IAPV4PurchaseListener,
    private val gameProduct: IAPV4.IAPV4Product
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val prePurchaseResponse =
            IapV4Network.purchase(IapV4Network.REQUEST_NETWORK_API.REQUEST_PRE_PURCHASE,
                jsonPrePurchaseData)
        // On success the market receives an InnerPurchaseListener: the given listener as is if it
        // already is one, or else a new wrapper around it with marketPid set.
        if (prePurchaseResponse.response.isSuccess) {
            (IapV4Impl.markets[IapV4Impl.selectedMarket] as BaseMarketAPI).purchase(
                marketPid,
                iapPayload,
                quantity,
                if (listener is IapV4Impl.InnerPurchaseListener) listener else IapV4Impl.InnerPurchaseListener(
                    listener
                ).also { it.marketPid = marketPid })

            // Analytics runs after the market purchase has started, and any throwable here is only
            // logged, so it cannot block that purchase.
            try {
                val analyticsRevenue = Analytics.AnalyticsRevenue()
                analyticsRevenue.productType = gameProduct.productType
                analyticsRevenue.currency = gameProduct.currency
                analyticsRevenue.title = gameProduct.title
                analyticsRevenue.pid = gameProduct.marketPid
                // Uses the default locale's number format, so a price of 1200.5 becomes "1,200.5"
                // under a US English locale.
                analyticsRevenue.price = NumberFormat.getInstance().format(gameProduct.price)
                analyticsRevenue.itemCount = quantity

                AnalyticsImpl.sendStandardRevenueEvent(
                    AnalyticsProviderAdapter.StandardEventType.PURCHASE_START,
                    analyticsRevenue
                )
            } catch (e: Throwable) {
                LoggerImpl.d("[HiveIAP] Purchase sendStandardRevenueEvent exception : $e")
            }
        } else {
            val errMsg =
                "[HiveIAP] Purchase pre-purchase response failed(${prePurchaseResponse.response.iapV4Result}): ${prePurchaseResponse.response.iapV4ResultMsg}"

            LoggerImpl.w(errMsg)

            val responseResult = ResultAPI(
                -8,
                ResultAPI.Code.IAPV4ResponseError,
                errMsg
            )
            // The original listener is passed here, not the InnerPurchaseListener wrapper.
            IapV4Impl.onPurchaseFinish(responseResult, null, listener)
        }
    }
}
