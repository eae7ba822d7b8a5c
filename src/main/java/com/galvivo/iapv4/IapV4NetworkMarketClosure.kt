/*
 * Invoked with whether Google services are available, it fills the market request's post body with
 * the pid type, the service flags and any cached update date for that pid type, then sends it. The
 * response goes to IapV4NetworkMarketClosure1x1, which gets the same cache spec, handler and
 * callback.
 */
package com.galvivo.iapv4

import android.os.Handler
import com.galvivo.ResultAPI
import com.galvivo.core.HiveKeys
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.iapv4.Market

internal class IapV4NetworkMarketClosure(
    private val requestCode: Int,
    private val pidType: String,
    private val market: Protocol<Market>,
    private val handler: Handler,
    private val callback: (ResultAPI, Market, ArrayList<IapV4Impl.IAPV4Market>?, String?) -> Unit
) : (Boolean) -> Unit {
    override fun invoke(googleServiceAvailable: Boolean) {
        LoggerImpl.i("[HiveIAPNetwork] [$requestCode] internalRequestNetwork")

        val iapCachedSpec = IapV4NetworkCache.CachedSpec(pidType = pidType)
        val cachedMarketUpdateDate = IapV4NetworkCache.getCachedMarketUpdateDate(iapCachedSpec)

        IapV4Network.setBasePostBody(market, IapV4Network.REQUEST_NETWORK_API.REQUEST_MARKET)
        market.setParam(HiveKeys.KEY_market_pid_type, pidType)
        market.setParam(HiveKeys.KEY_google_service_available, googleServiceAvailable)
        market.setParam(HiveKeys.KEY_ios_service_available, false)

        // The cache date is sent only when a market update date is already cached for this pid
        // type; otherwise no cache date is added here.
        cachedMarketUpdateDate?.let {
            market.setParam(HiveKeys.KEY_cache_date, it)
        }
        market.request(
            IapV4NetworkMarketClosure1x1(
                handler,
                iapCachedSpec,
                callback
            )
        )
    }
}
