package com.galvivo.iapv4

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.OnActivityLifecycle

/**
 * showMarketSelection: the market-selection page in its own screen; the market the user picks
 * (c2s://marketSelectResult?result=google|lebi|<market id>) becomes the selected market, kept for the next connect.
 */
internal class IapV4ImplShowMarketSelectionClosure3x1(
    private val url: String,
    private val payload: String,
    private val handler: Handler,
    private val listener: IAPV4.IAPV4MarketInfoListener
) : OnActivityLifecycle() {

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        IapWebViewDialog(activity, IapWebViewDialog.ACTION_TYPE.ACTION_PAYMENT, url, payload) { scheme ->
            LoggerImpl.d("[HiveIAP] showMarketSelection result: $scheme")
            IapV4Impl.isShowPayment = false
            activity.finish()
            val result = scheme?.let { Uri.parse(it).getQueryParameter("result") }
            val type = when (result) {
                null -> null
                "google" -> IAPV4.IAPV4Type.GOOGLE_PLAYSTORE
                "lebi" -> IAPV4.IAPV4Type.HIVE_LEBI
                else -> result.toIntOrNull()?.let { IAPV4.IAPV4Type.findValue(it) }
            }
            when {
                type == null -> handler.post {
                    listener.onIAPV4MarketInfo(ResultAPI(-6, ResultAPI.Code.IAPV4CancelPayment, "[HiveIAP] showMarketSelection closed without a market"), null)
                }
                IapV4Impl.markets[type.value]?.isInitialized != true -> handler.post {
                    listener.onIAPV4MarketInfo(ResultAPI(-2, ResultAPI.Code.IAPV4NotSupportedMarket, "[HiveIAP] showMarketSelection ${type.displayName} is not connected"), null)
                }
                else -> {
                    IapV4Impl.selectedMarket = type.value
                    Property.INSTANCE.setValue("iapv4.selected_market", type.value.toString())
                    Property.INSTANCE.writeProperties()
                    handler.post { listener.onIAPV4MarketInfo(ResultAPI(0, ResultAPI.Code.Success, "success"), arrayListOf(type)) }
                }
            }
        }.show()
    }
}
