package com.galvivo.iapv4

import android.os.Handler
import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import kotlinx.coroutines.CoroutineScope

/**
 * getProductInfo: the selected market's product list, once the IAP module is ready for it.
 */
internal class IapV4ImplGetProductInfoClosure(
    private val listener: IAPV4.IAPV4ProductInfoListener,
    private val handler: Handler
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val preSetupError = IapV4Impl.checkParams("getProductInfo", listener)
        if (preSetupError.isFailure) {
            handler.post { listener.onIAPV4ProductInfo(preSetupError, null, 0) }
            return
        }
        if (IapV4Impl.selectedMarket == 0) {
            LoggerImpl.w("[HiveIAP] getProductInfo no selected market")
            handler.post {
                listener.onIAPV4ProductInfo(ResultAPI(-8, ResultAPI.Code.IAPV4NeedMarketConnect, "[HiveIAP] getProductInfo need initialize or showPayment API"), null, 0)
            }
            return
        }
        IapV4Impl.markets[IapV4Impl.selectedMarket].getProductInfo(listener)
    }
}
