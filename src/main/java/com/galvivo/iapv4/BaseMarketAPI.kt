/*
 * Provides the shared base for in-app purchase market adapters. Subclasses must implement connect,
 * product info, purchase, restore and transaction finish, while most other operations default to
 * answering their listener at once with a not-supported result. Product loading goes through
 * internalProductInfo or internalSubscriptionProductInfo: each serializes the market's own
 * products to JSON and sends them to IapV4Network.product. Each then caches the returned products
 * by marketPid, fetches the balance, and answers on the main thread. getProductInfo(marketPid)
 * reads those caches, so one of the loading calls must have succeeded first. Nothing here sets
 * isInitialized to true, and onDestroy clears it.
 */
package com.galvivo.iapv4

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.galvivo.IAPV4.IAPV4BalanceInfoListener
import com.galvivo.IAPV4.IAPV4MarketInfoListener
import com.galvivo.IAPV4.IAPV4Product
import com.galvivo.IAPV4.IAPV4ProductInfoListener
import com.galvivo.IAPV4.IAPV4PurchaseListener
import com.galvivo.IAPV4.IAPV4PurchaseParam
import com.galvivo.IAPV4.IAPV4RestoreListener
import com.galvivo.IAPV4.IAPV4TransactionFinishListener
import com.galvivo.IAPV4.IAPV4TransactionMultiFinishListener
import com.galvivo.ResultAPI
import com.galvivo.core.HiveKeys
import com.galvivo.core.put
import com.galvivo.logger.LoggerImpl
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

abstract class BaseMarketAPI {

    /**
     * market is lateinit, so reading it before it is assigned throws; check
     * isMarketValueInitialized first when unsure.
     */
    lateinit var market: IapV4Impl.IAPV4Market
    open val marketUserId: String? = null
    var isInitialized = false
    val interworkIapUpdatedListener: () -> Unit = {}
    /**
     * Null until internalProductInfo succeeds, after which it holds the server's products keyed by
     * marketPid; each successful load replaces the whole map.
     */
    internal var consumableProductList: HashMap<String, IAPV4Product>? = null
    /**
     * Works like consumableProductList, but only internalSubscriptionProductInfo fills it.
     */
    internal var subscriptionProductList: HashMap<String, IAPV4Product>? = null

    fun isMarketValueInitialized(): Boolean {
        // Uses the property reference's isInitialized, so the check itself never reads market and
        // cannot throw.
        return this::market.isInitialized
    }

    fun isGetConsumableProductList(): Boolean {
        // True only when the map exists and has at least one entry; a null map and an empty one
        // both give false.
        return consumableProductList?.isNotEmpty() == true
    }

    fun isGetSubscriptionProductList(): Boolean {
        return subscriptionProductList?.isNotEmpty() == true
    }

    /**
     * 마켓 연동
     */
    abstract fun marketConnect(listener: IAPV4MarketInfoListener)

    /**
     * 상품 정보
     */
    abstract fun getProductInfo(listener: IAPV4ProductInfoListener)

    /**
     * Default for markets without subscriptions: logs, then calls the listener synchronously on
     * the caller's thread with code -2, IAPV4NotSupportedMarket, no products and balance 0. The
     * other open defaults below follow the same pattern with their own listener type.
     */
    open fun getSubscriptionProductInfo(listener: IAPV4ProductInfoListener) {
        LoggerImpl.w(null, "[HiveIAP] NotSupportMarket getSubscriptionProductInfo")
        listener.onIAPV4ProductInfo(
            ResultAPI(
                -2,
                ResultAPI.Code.IAPV4NotSupportedMarket,
                "[HiveIAP] HIVEIAP_NOT_SUPPORTED"
            ), null, 0
        )
    }

    open fun getMarketProductInfo(
        marketPidList: ArrayList<String>?,
        listener: IAPV4ProductInfoListener,
    ) {
        LoggerImpl.w(null, "[HiveIAP] NotSupportMarket getMarketProductInfo")
        listener.onIAPV4ProductInfo(
            ResultAPI(
                -2,
                ResultAPI.Code.IAPV4NotSupportedMarket,
                "[HiveIAP] HIVEIAP_NOT_SUPPORTED"
            ), null, 0
        )
    }

    /**
     * 구매처리
     */
    abstract fun purchase(
        marketPid: String,
        iapPayload: String?,
        quantity: Int,
        listener: IAPV4PurchaseListener,
    )

    /**
     * 구독 구매처리
     */
    open fun purchaseSubscription(param: IAPV4PurchaseParam, listener: IAPV4PurchaseListener) {
        LoggerImpl.w(null, "[HiveIAP] NotSupportMarket purchaseSubscription")
        listener.onIAPV4Purchase(
            ResultAPI(
                -2,
                ResultAPI.Code.IAPV4NotSupportedMarket,
                "[HiveIAP] HIVEIAP_NOT_SUPPORTED"
            ), null
        )
    }

    /**
     * 가지고 있는 모든 영수증 복원
     */
    abstract fun restore(listener: IAPV4RestoreListener)

    open fun restoreSubscription(listener: IAPV4RestoreListener) {
        LoggerImpl.w(null, "[HiveIAP] NotSupportMarket restoreSubscription")
        listener.onIAPV4Restore(
            ResultAPI(
                -2,
                ResultAPI.Code.IAPV4NotSupportedMarket,
                "[HiveIAP] HIVEIAP_NOT_SUPPORTED"
            ), null
        )
    }

    /**
     * 아이템 소비
     */
    abstract fun transactionFinish(
        marketPid: String,
        listener: IAPV4TransactionFinishListener,
    )

    open fun transactionMultiFinish(
        marketPidList: ArrayList<String>,
        listener: IAPV4TransactionMultiFinishListener,
    ) {
        LoggerImpl.w(null, "[HiveIAP] NotSupportMarket transactionMultiFinish")
        val resultList = ArrayList<ResultAPI>()
        // One not-supported result per requested pid keeps the result list aligned with
        // marketPidList, while an empty request still gets a single result; for example, three
        // pids give three results and none gives one.
        if (marketPidList.isNotEmpty()) {
            for (item in marketPidList) {
                resultList.add(
                    ResultAPI(
                        -2,
                        ResultAPI.Code.IAPV4NotSupportedMarket,
                        "[HiveIAP] HIVEIAP_NOT_SUPPORTED"
                    )
                )
            }
        } else {
            resultList.add(
                ResultAPI(
                    -2,
                    ResultAPI.Code.IAPV4NotSupportedMarket,
                    "[HiveIAP] HIVEIAP_NOT_SUPPORTED"
                )
            )
        }
        listener.onIAPV4TransactionMultiFinish(resultList, marketPidList)
    }

    /**
     * 사용자의 재화 정보
     */
    open fun getBalanceInfo(listener: IAPV4BalanceInfoListener) {
        LoggerImpl.w(null, "[HiveIAP] NotSupportMarket balance")
        listener.onIAPV4Balance(
            ResultAPI(
                -2,
                ResultAPI.Code.IAPV4NotSupportedMarket,
                "[HiveIAP] HIVEIAP_NOT_SUPPORTED"
            ), 0
        )
    }

    /**
     * 사용자의 재화 충전
     *
     * 결과 콜백은 getBalanceInfo 와 같은 리스너를 사용한다.
     */
    open fun showCharge(listener: IAPV4BalanceInfoListener) {
        LoggerImpl.w(null, "[HiveIAP] NotSupportMarket showCharge")
        listener.onIAPV4Balance(
            ResultAPI(
                -2,
                ResultAPI.Code.IAPV4NotSupportedMarket,
                "[HiveIAP] HIVEIAP_NOT_SUPPORTED"
            ), 0
        )
    }

    /**
     * 마켓 정보
     */
    open fun showMarketSelection(listener: IAPV4MarketInfoListener) {
        LoggerImpl.w(null, "[HiveIAP] NotSupportMarket showPayment")
        listener.onIAPV4MarketInfo(
            ResultAPI(
                -2,
                ResultAPI.Code.IAPV4NotSupportedMarket,
                "[HiveIAP] HIVEIAP_NOT_SUPPORTED"
            ), null
        )
    }

    open fun showInAppMessages(categoryId: Int, listener: ((resultCode: Int) -> Unit)? = null) {
        LoggerImpl.w(null, "[HiveIAP] NotSupportMarket showInAppMessages")
        // Unlike the other defaults, this reports a bare int code rather than a ResultAPI, and
        // nothing is called when listener is null.
        listener?.invoke(-96)
    }

    /**
     * Activity.onResume()
     */
    open fun onResume(activity: Activity) {}

    /**
     * Activity.onActivityResult()
     */
    open fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {}

    /**
     * Activity.onPause()
     */
    open fun onPause(activity: Activity) {}

    /**
     * Activity.onDestroy()
     */
    open fun onDestroy(activity: Activity) {
        // Only clears the flag; this class never sets it back to true.
        isInitialized = false
    }

    fun getProductInfo(marketPid: String): IAPV4Product? {
        LoggerImpl.d("[HiveIAP] getProductInfo (marketPid) :$marketPid")
        // Returns null without a lookup when neither cache holds entries, as before any successful
        // product load.
        if (!isGetConsumableProductList() && !isGetSubscriptionProductList()) {
            LoggerImpl.w(
                null,
                "[HiveIAP] getProductInfo error : product list is null. plz first getProductInfo()"
            )
            return null
        }
        // The consumable cache is searched first, so a marketPid present in both maps resolves to
        // the consumable product; a pid in neither map falls through to null.
        var iapV4Product = if (isGetConsumableProductList()) consumableProductList?.get(marketPid) else null
        if (iapV4Product != null) return iapV4Product
        iapV4Product = if (isGetSubscriptionProductList()) subscriptionProductList?.get(marketPid) else null
        if (iapV4Product != null) return iapV4Product
        LoggerImpl.w("[HiveIAP] getProductInfo error : product list is null. plz first getProductInfo()")
        return null
    }

    /**
     * Sends the market's own product list to the server and caches the server's answer as
     * consumable products. Every listener call is posted to a main-looper Handler, so the listener
     * runs on the main thread whichever thread the network callback uses.
     */
    protected fun <T : MarketProduct> internalProductInfo(
        subLogTag: String,
        baseStoreProducts: ArrayList<T>?,
        listener: IAPV4ProductInfoListener,
    ) {
        LoggerImpl.d("[HiveIAP] internal $subLogTag productInfo")
        val handler = Handler(Looper.getMainLooper())
        val jsonObject = JSONObject()
        val jsonArray = JSONArray()
        try {
            // A null product list leaves the array empty, so the request still goes out with an
            // empty KEY_market_product_list.
            baseStoreProducts?.let {
                for (baseMarketItem in baseStoreProducts) {
                    jsonArray.put(baseMarketItem.toJSONObject())
                }
            }
            put(jsonObject, HiveKeys.KEY_market_product_list, jsonArray)
        } catch (e: JSONException) {
            LoggerImpl.w("[HiveIAP] $subLogTag productInfo Error : $e")
            handler.post {
                listener.onIAPV4ProductInfo(
                    ResultAPI(
                        -1,
                        ResultAPI.Code.IAPV4ProductInfoJsonException,
                        "[HiveIAP] $subLogTag productInfo Error : $e"
                    ), null, 0
                )
            }
            return
        }
        IapV4Network.product(
            "consumable", jsonObject
        ) { result, product, iapV4ProductList ->
            LoggerImpl.d("[HiveIAP] onRequestNetworkTaskListener REQUEST_PRODUCT")
            // Needs both a success response and a non-null list; otherwise the server's result is
            // passed on with no products and balance 0, and the cache keeps its previous contents.
            if (product.response.isSuccess && iapV4ProductList != null) {
                LoggerImpl.d("[HiveIAP] $subLogTag ProductInfo REQUEST_PRODUCT was successful.")
                val productMap = HashMap<String, IAPV4Product>()
                iapV4ProductList.forEach {
                    val find = baseStoreProducts?.find { productSingle ->
                        productSingle.marketPid == it.marketPid
                    }
                    // Attaches the matching market product's JSON to each server product by
                    // marketPid; server products with no market match get an empty string. If the
                    // server returns the same marketPid twice, the later entry wins in the map.
                    it.originalMarketJson = find?.toJSONObject()?.toString() ?: ""
                    productMap[it.marketPid] = it
                }
                // Replaces the previous cache wholesale rather than merging, so products missing
                // from this response are no longer found by getProductInfo.
                consumableProductList = productMap
                // The listener is answered only after the balance request returns, with the
                // product request's result and the balance value; balanceResult does not change
                // the outcome.
                IapV4Impl.getBalanceInfo(object : IAPV4BalanceInfoListener {
                    override fun onIAPV4Balance(balanceResult: ResultAPI, balance: Int) {
                        handler.post { listener.onIAPV4ProductInfo(result, iapV4ProductList, balance) }
                    }
                })
            } else {
                LoggerImpl.w("[HiveIAP] $subLogTag REQUEST_PRODUCT error: $result")
                handler.post { listener.onIAPV4ProductInfo(result, null, 0) }
            }
        }
    }

    /**
     * Follows the same flow as internalProductInfo, but the request type is "subscription" and the
     * answer replaces subscriptionProductList instead of the consumable cache.
     */
    protected fun <T : MarketProduct> internalSubscriptionProductInfo(
        subLogTag: String,
        baseStoreProducts: ArrayList<T>?,
        listener: IAPV4ProductInfoListener,
    ) {
        LoggerImpl.d("[HiveIAP] internal $subLogTag productInfo")
        val handler = Handler(Looper.getMainLooper())
        val jsonObject = JSONObject()
        val jsonArray = JSONArray()
        try {
            baseStoreProducts?.let {
                for (baseMarketItem in baseStoreProducts) {
                    jsonArray.put(baseMarketItem.toJSONObject())
                }
            }
            put(jsonObject, HiveKeys.KEY_market_product_list, jsonArray)
        } catch (e: JSONException) {
            LoggerImpl.w("[HiveIAP] $subLogTag productInfo Error : $e")
            handler.post {
                listener.onIAPV4ProductInfo(
                    ResultAPI(
                        -1,
                        ResultAPI.Code.IAPV4ProductInfoJsonException,
                        "[HiveIAP] $subLogTag productInfo Error : $e"
                    ), null, 0
                )
            }
            return
        }
        IapV4Network.product(
            "subscription", jsonObject
        ) { result, product, iapV4ProductList ->
            LoggerImpl.i("[HiveIAP] onRequestNetworkTaskListener REQUEST_PRODUCT")
            if (product.response.isSuccess && iapV4ProductList != null) {
                LoggerImpl.d("[HiveIAP] $subLogTag ProductInfo REQUEST_PRODUCT was successful.")
                val productMap = HashMap<String, IAPV4Product>()
                iapV4ProductList.forEach {
                    val find = baseStoreProducts?.find { productSingle ->
                        productSingle.marketPid == it.marketPid
                    }
                    it.originalMarketJson = find?.toJSONObject()?.toString() ?: ""
                    productMap[it.marketPid] = it
                }
                // Only the subscription cache is touched, so products from a consumable load and a
                // subscription load can both be found by getProductInfo.
                subscriptionProductList = productMap
                IapV4Impl.getBalanceInfo(object : IAPV4BalanceInfoListener {
                    override fun onIAPV4Balance(balanceResult: ResultAPI, balance: Int) {
                        handler.post { listener.onIAPV4ProductInfo(result, iapV4ProductList, balance) }
                    }
                })
            } else {
                LoggerImpl.w("[HiveIAP] $subLogTag REQUEST_PRODUCT error: $result")
                handler.post { listener.onIAPV4ProductInfo(result, null, 0) }
            }
        }
    }
}
