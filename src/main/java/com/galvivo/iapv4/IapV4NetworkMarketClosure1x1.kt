/*
 * Turns a market response into the list of IAPV4Market objects and the market select URL, then
 * posts the callback on the given handler. On success the returned market_list is passed through
 * the cache comparison for this spec, and each entry is rebuilt from its JSON text. result stays
 * null unless the list is empty or parsing throws, and in that case toResultAPI derives it from
 * the response.
 */
package com.galvivo.iapv4

import android.os.Handler
import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.iapv4.Market

internal class IapV4NetworkMarketClosure1x1(
    private val handler: Handler,
    private val cachedSpec: IapV4NetworkCache.CachedSpec,
    private val callback: (ResultAPI, Market, ArrayList<IapV4Impl.IAPV4Market>?, String?) -> Unit
) : (Market) -> Unit {
    override fun invoke(market: Market) {
        var result: ResultAPI? = null
        var marketList: ArrayList<IapV4Impl.IAPV4Market>? = null
        var marketSelectUrl: String? = null

        if (market.response.isSuccess) {
            try {
                val list = IapV4NetworkCache.compareMarketList(cachedSpec, market.response.contentJSONObject.optJSONArray("market_list"))

                // A null list from the cache comparison gives an empty-market-list error, but the
                // select URL is still read afterwards.
                if (list == null) {
                    result = ResultAPI(-8, ResultAPI.Code.IAPV4EmptyMarketList, "market list is empty")

                } else {
                    val responseMarkets = ArrayList<IapV4Impl.IAPV4Market>()

                    for (i in 0 until list.length()) {
                        val responseMarket = IapV4Impl.IAPV4Market(list.getJSONObject(i).toString())
                        // Only ONESTORE entries receive the license key from the response content.
                        if (responseMarket.iapType == IAPV4.IAPV4Type.ONESTORE) {
                            responseMarket.licenseKey = market.response.contentJSONObject.optString("onestore_license_key")
                        }

                        responseMarkets.add(responseMarket)
                    }

                    marketList = responseMarkets
                }

                marketSelectUrl = market.response.contentJSONObject.optString("market_select_url")
            } catch (e: Throwable) {
                val errorDescription = "create ResponseMarket Exception: $e, \noriginal: ${market.response}"
                LoggerImpl.wL(errorDescription)
                result = ResultAPI(-5, ResultAPI.Code.IAPV4ResponseError, errorDescription)
                LoggerImpl.wR("create ResponseMarket Exception: $e")
            }
        }

        // When the response is not a success, marketList and marketSelectUrl are null and the
        // result comes from toResultAPI.
        handler.post {
            callback(result ?: IapV4Network.toResultAPI(market.response), market, marketList, marketSelectUrl)
        }
    }
}
