/*
 * Caches in-app purchase server responses as JSON strings: the market list, the market product
 * info, and the product list with its update date, each under a key built by
 * CachedSpec.toSpecString. The JSON getters parse a stored string and remove any entry that fails
 * to parse. Each compare method takes a fresh server response and checks whether cached data is
 * still valid, by matching update_date values or through similar. It clears stale product entries
 * with removeCachedProducts and writes the response back, following each change with
 * writeProperties.
 */
package com.galvivo.iapv4

import com.galvivo.base.CacheProperty
import com.galvivo.core.Configuration
import com.galvivo.core.similar
import com.galvivo.logger.LoggerImpl
import org.json.JSONArray
import org.json.JSONObject

internal object IapV4NetworkCache {
    private const val CACHED_MARKETS = "iapv4.cached_markets"
    private const val CACHED_MARKET_PRODUCTS = "iapv4.cached_market_products"
    private const val CACHED_PRODUCT_PRODUCTS = "iapv4.cached_product_products"
    private const val CACHED_PRODUCT_UPDATE_DATE = "iapv4.cached_product_update_date"
    private const val iapv4CacheFileName = "hiveiapv4cache.dat"
    /**
     * Every read and write goes through this one instance, so only the toSpecString keys keep
     * apps, markets, countries and pid types apart.
     */
    private var iapv4CacheProperty = CacheProperty(iapv4CacheFileName)
    fun getCachedMarkets(cachedSpec: CachedSpec): JSONArray? {
        // A stored value that is not a valid JSON array is removed and null is returned, so a
        // corrupt entry counts as a cache miss.
        return cachedSpec.toSpecString(CACHED_MARKETS).let { key ->
            iapv4CacheProperty.getValue(key)?.let { cachedValue ->
                kotlin.runCatching { JSONArray(cachedValue) }
                    .onFailure {
                        LoggerImpl.w("[HiveIAPV4NetworkCache] getCachedMarkets exception: $it")
                        iapv4CacheProperty.removeValue(key)
                        iapv4CacheProperty.writeProperties()
                    }.getOrNull()
                    .also { LoggerImpl.d("[HiveIAPV4NetworkCache] getCachedMarkets: $it") }
            }
        }
    }
    /**
     * [getCachedMarketUpdateDate]는 캐시된 마켓정보에서 market_pid_list, market_subs_pid_list 를 제외한 정보를 반환한다.
     */
    fun getCachedMarketUpdateDate(cachedSpec: CachedSpec): JSONArray? {
        return kotlin.runCatching {
            // getCachedMarkets parses a new JSONArray on each call, so the removals below change
            // only the returned copy and leave the stored market list intact.
            getCachedMarkets(cachedSpec)?.apply {
                for (i in 0 until length()) {
                    optJSONObject(i)?.let {
                        it.remove("market_pid_list")
                        it.remove("market_subs_pid_list")
                    }
                }
            }
        }.onFailure {
            LoggerImpl.w("[HiveIAPV4NetworkCache] getCachedMarketUpdateDate  exception: $it")
        }.getOrNull().also {
            LoggerImpl.d("[HiveIAPV4NetworkCache] getCachedMarketUpdateDate: $it")
        }
    }

    fun getCachedMarketProducts(cachedSpec: CachedSpec): JSONObject? =
        cachedSpec.toSpecString(CACHED_MARKET_PRODUCTS).let { key ->
            iapv4CacheProperty.getValue(key)?.let { cachedValue ->
                kotlin.runCatching { JSONObject(cachedValue) }
                    .onFailure {
                        LoggerImpl.w("[HiveIAPV4NetworkCache] getCachedMarketProducts exception: $it")
                        iapv4CacheProperty.removeValue(key)
                        iapv4CacheProperty.writeProperties()
                    }.getOrNull()
                    .also { LoggerImpl.d("[HiveIAPV4NetworkCache] getCachedMarketProducts: $it") }
            }
        }

    fun getCachedProductProducts(cachedSpec: CachedSpec): JSONArray? =
        cachedSpec.toSpecString(CACHED_PRODUCT_PRODUCTS).let { key ->
            iapv4CacheProperty.getValue(key)?.let { cachedValue ->
                kotlin.runCatching { JSONArray(cachedValue) }
                    .onFailure {
                        LoggerImpl.w("[HiveIAPV4NetworkCache] getCachedProductProducts exception: $it")
                        iapv4CacheProperty.removeValue(key)
                        iapv4CacheProperty.writeProperties()
                    }.getOrNull()
                    .also { LoggerImpl.d("[HiveIAPV4NetworkCache] getCachedProductProducts: $it") }
            }
        }

    fun getCachedProductUpdateDate(cachedSpec: CachedSpec): String? {
        return cachedSpec.toSpecString(CACHED_PRODUCT_UPDATE_DATE).let {
            iapv4CacheProperty.getValue(it)
        }.also {
            LoggerImpl.d("[HiveIAPV4NetworkCache] getCachedProductUpdateDate: $it")
        }
    }
    /**
     * Merges cached pid lists into the response array in place and stores the result as the new
     * market cache. Returns null only for a null response; otherwise it returns that same array.
     */
    fun compareMarketList(
        cachedSpec: CachedSpec,
        responseMarketJsonArray: JSONArray?,
    ): JSONArray? {
        if (responseMarketJsonArray == null) {
            LoggerImpl.w("[HiveIAPV4NetworkCache] compareMarketList responseMarketJsonList is null")
            return null
        }
        return responseMarketJsonArray.apply {
            // If nothing is cached or the cached value is unreadable, the loop does nothing and
            // the response is stored unchanged.
            val cachedMarketJsonArray = getCachedMarkets(cachedSpec)
            for (i in 0 until length()) {
                cachedMarketJsonArray?.let { cachedMarketJsonArray ->
                    kotlin.runCatching {
                        // A response entry that is not a JSON object makes getJSONObject throw;
                        // runCatching logs it and moves on to the next entry.
                        val requestMarketId = responseMarketJsonArray.getJSONObject(i).optInt("market_id")
                        val requestUpdateDate = responseMarketJsonArray.getJSONObject(i).optString("update_date")
                        for (j in 0 until cachedMarketJsonArray.length()) {
                            val cachedMarketId = cachedMarketJsonArray.optJSONObject(j)?.optInt("market_id")
                            val cachedUpdateDate = cachedMarketJsonArray.optJSONObject(j)?.optString("update_date")
                            val cachedProductList = cachedMarketJsonArray.optJSONObject(j)?.optJSONArray("market_pid_list") ?: JSONArray()
                            val cachedSubsProductList = cachedMarketJsonArray.optJSONObject(j)?.optJSONArray("market_subs_pid_list") ?: JSONArray()
                            // For example, response {market_id:3, update_date:"X"} against cached
                            // {market_id:3, update_date:"X"} copies the cached pid lists into the
                            // response. A cached date "Y", or a blank response date, instead
                            // clears the product caches for market 3.
                            if(cachedMarketId == null || requestMarketId != cachedMarketId) {
                                continue
                            } else if(requestUpdateDate.isNotBlank() && requestUpdateDate == cachedUpdateDate) {
                                // JSONArray 정보만 업데이트
                                responseMarketJsonArray.getJSONObject(i).put("market_pid_list", cachedProductList)
                                responseMarketJsonArray.getJSONObject(i).put("market_subs_pid_list", cachedSubsProductList)
                                continue
                            } else {
                                // copy changes only marketId, so the keys cleared belong to the
                                // market being compared, not to the spec's own market.
                                removeCachedProducts(cachedSpec = cachedSpec.copy(marketId = requestMarketId))
                            }
                        }
                    }.onFailure {
                        LoggerImpl.w("[HiveIAPV4NetworkCache] compareMarketList exception: $it")
                    }
                }
            }
            // This is written even when nothing was cached before, so the first response becomes
            // the baseline for the next comparison.
            cachedSpec.toSpecString(CACHED_MARKETS).apply {
                iapv4CacheProperty.setValue(this, responseMarketJsonArray.toString())
                iapv4CacheProperty.writeProperties()
            }
        }.also { LoggerImpl.d("[HiveIAPV4NetworkCache] compared MarketList: $it") }
    }

    /**
     * Clears the three per-market product keys together, so a product list never outlives its
     * update date. The market list is kept.
     */
    fun removeCachedProducts(cachedSpec: CachedSpec) {
        LoggerImpl.d("[HiveIAPV4NetworkCache] removeCachedProducts")
        cachedSpec.toSpecString(CACHED_MARKET_PRODUCTS).apply {
            iapv4CacheProperty.removeValue(this)
        }
        cachedSpec.toSpecString(CACHED_PRODUCT_PRODUCTS).apply {
            iapv4CacheProperty.removeValue(this)
        }
        cachedSpec.toSpecString(CACHED_PRODUCT_UPDATE_DATE).apply {
            iapv4CacheProperty.removeValue(this)
        }
        iapv4CacheProperty.writeProperties()
    }

    fun compareMarketProducts(
        cachedSpec: CachedSpec,
        marketProductInfo: JSONObject?
    ) {
        LoggerImpl.d("[HiveIAPV4NetworkCache] compareMarketProducts \nmarketProductInfo: $marketProductInfo\n")
        // A null response clears the product caches and stores nothing.
        if(marketProductInfo == null) {
            removeCachedProducts(cachedSpec)
            return
        } else {
            similar(
                marketProductInfo,
                getCachedMarketProducts(cachedSpec)
            ).also {
                LoggerImpl.d("[HiveIAPV4NetworkCache] compareMarketProducts isSimilar: $it")
                // When the market products changed, the stored product list and its date are
                // dropped too, so compareProductProducts cannot return a list cached against the
                // old market products.
                if (!it) {
                    removeCachedProducts(cachedSpec)
                }
            }
            // removeCachedProducts also cleared this key; it is written again here so the new
            // market products are kept after any non-null response.
            cachedSpec.toSpecString(CACHED_MARKET_PRODUCTS).apply {
                iapv4CacheProperty.setValue(this, marketProductInfo.toString())
                iapv4CacheProperty.writeProperties()
            }
        }
    }

    fun compareProductProducts(
        cachedSpec: CachedSpec,
        responseProducts: JSONArray?,
        responseUpdateDate: String,
    ): JSONArray? {
        LoggerImpl.d("[HiveIAPV4NetworkCache] compareProductProducts \nresponseProducts: $responseProducts\nresponseUpdateDate: $responseUpdateDate\n")
        val cachedProductProducts = getCachedProductProducts(cachedSpec)
        val cachedProductUpdateDate = getCachedProductUpdateDate(cachedSpec)
        // For example, a response date "X", a stored date "X" and a stored list return the cached
        // list and ignore responseProducts. A blank response date never matches, so the response
        // is used.
        return if(responseUpdateDate.isNotBlank() && responseUpdateDate == cachedProductUpdateDate && cachedProductProducts != null) {
            cachedProductProducts
        } else {
            responseProducts?.apply {
                // A null or empty response is returned but not stored, so earlier cached products
                // and their date stay in place.
                if(length() > 0) {
                    cachedSpec.toSpecString(CACHED_PRODUCT_PRODUCTS).apply {
                        iapv4CacheProperty.setValue(this, responseProducts.toString())
                    }
                    cachedSpec.toSpecString(CACHED_PRODUCT_UPDATE_DATE).apply {
                        iapv4CacheProperty.setValue(this, responseUpdateDate)
                    }
                    iapv4CacheProperty.writeProperties()
                }
            }
        }
    }

    /**
     * Defaults are read when each spec is created, so a spec built before the selected market or
     * country changes keeps the older values.
     */
    data class CachedSpec(
        val appId: String = Configuration.appId,
        val marketId: Int = IapV4Impl.selectedMarket,
        val hiveCountry: String = Configuration.hiveCountry,
        val pidType: String,
    ) {
        init {
            LoggerImpl.dL("[HiveIAPV4NetworkCache] create CachedSpec: $this")
            LoggerImpl.dR("[HiveIAPV4NetworkCache] create CachedSpec")
        }
        /**
         * For example, appId "a", marketId 3, hiveCountry "KR" and pidType "p" give
         * "iapv4.cached_markets_a_KR_p" for the market list and
         * "iapv4.cached_market_products_a_3_KR_p" for the others. The market list key leaves out
         * marketId, so one list is shared by all markets.
         */
        fun toSpecString(name: String): String = if(name == CACHED_MARKETS) {
            "${name}_${appId}_${hiveCountry}_${pidType}"
        } else {
            "${name}_${appId}_${marketId}_${hiveCountry}_${pidType}"
        }
        /**
         * Because this overrides the data-class toString, the init log prints this joined form.
         */
        override fun toString(): String = "${appId}_${marketId}_${hiveCountry}_${pidType}"
    }
}
