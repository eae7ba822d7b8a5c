/*
 * Routes in-app purchase calls to one selected store market, after asking the purchase server
 * which markets the app may use. marketConnect fetches the market list, picks a market into
 * selectedMarket and starts each matching market module, keeping them in the markets SparseArray
 * keyed by IAPV4Type value. Later calls (product info, purchase, restore, transaction finish,
 * balance, charge) first run checkParams, then check that selectedMarket is not 0, then hand off
 * to markets[selectedMarket]. Results go back to listeners, mostly posted to the main looper.
 * Successful purchases and restores are logged to the server before the listener fires.
 * TransactionInfo keeps pending transactions in stored properties and blocks buying the same
 * product again while one is pending.
 */
package com.galvivo.iapv4

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import com.galvivo.Analytics
import com.galvivo.HiveActivity
import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.ResultAPI.Code
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.analytics.provider.AnalyticsProviderAdapter
import com.galvivo.base.Android
import com.galvivo.base.DataModel
import com.galvivo.base.Property
import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.HiveTime
import com.galvivo.core.Logger
import com.galvivo.core.put
import com.galvivo.iapv4.IapV4Network.REQUEST_NETWORK_API
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleName
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.HiveIapV4
import com.galvivo.protocol.iapv4.Market
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import java.io.Serializable
import java.text.NumberFormat
import java.util.ArrayList
import java.util.HashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * IapV4Impl is internal implementation class.
 */
object IapV4Impl : HiveIapV4 {

    /**
     * Maps an IAPV4Type value to the module that serves that market. The init block seeds every
     * type with NotSupportMarket, so lookups by a known type value return a placeholder, not null,
     * until marketConnect replaces the entry. SparseArray.get returns null for a key that was
     * never put.
     */
    internal var markets = SparseArray<BaseMarketAPI>()
    /**
     * IAPV4Type value of the market in use, or 0 for none. Every market-bound API rejects with -8
     * IAPV4NeedMarketConnect while it is 0. marketConnect sets it and onDestroy resets it.
     */
    internal var selectedMarket = 0
    /**
     * Market-selection page address taken from the last successful marketConnect response.
     * showMarketSelection skips the page when this is blank and a market is already selected.
     */
    private var marketSelectUrl: String? = null
    /**
     * Gate read by checkParams, showMarketSelection and the lifecycle hooks. The failure branches
     * of marketConnect and onDestroy set it to false.
     */
    internal var isInitialized = false
    /**
     * Blocks a second marketConnect while a server request is outstanding. It is set just before
     * the request and cleared as the first step of the response callback.
     */
    private var isMarketConnecting = false
    /**
     * Set by onPause and cleared by onResume.
     */
    private var isPause = false
    /**
     * Set when showMarketSelection opens its web page. While it is true, further
     * showMarketSelection calls return -3 IAPV4InProgressMarketSelect.
     */
    internal var isShowPayment = false
    /**
     * One-shot product id. setPromotePurchaseMarketPid stores it, and checkPromotePurchase hands
     * it out once and then clears it.
     */
    private var promotePurchaseMarketPid: String? = null

    /**
     * Runs once, on first access to the object. It fills markets with placeholders for every
     * IAPV4Type, then subscribes to activity and SDK lifecycle events so the market modules follow
     * the host activity.
     */
    init {
        LoggerImpl.d("[HiveIAP] create HiveIAP")
        for (type in IAPV4.IAPV4Type.values())
            markets.put(type.value, NotSupportMarket)
        // Each activity callback is forwarded unchanged to the method of the same name below.
        HiveActivity.registerHiveActivityLifecycleListeners(object : OnActivityLifecycle() {
            override fun onStart(activity: Activity) {
                IapV4Impl.onStart(activity)
            }

            override fun onResume(activity: Activity) {
                IapV4Impl.onResume(activity)
            }

            override fun onPause(activity: Activity) {
                IapV4Impl.onPause(activity)
            }

            override fun onDestroy(activity: Activity) {
                IapV4Impl.onDestroy(activity)
            }

            override fun onActivityResult(activity: Activity,
                                          requestCode: Int,
                                          resultCode: Int,
                                          data: Intent?) {
                IapV4Impl.onActivityResult(activity, requestCode, resultCode, data)
            }
        })
        // On SDK reset, the stored pending transactions are emptied and written back, and the log
        // sender is reset.
        HiveLifecycle.registerHiveLifecycleListeners(object : HiveLifecycle.HiveLifecycleListener {
            override fun onReset() {
                TransactionInfo.reset()
                IapV4LogSender.reset()
            }
        })

    }

    /**
     * Start marketConnect(listener).
     *
     * This function is initialization and get market data.
     *
     * @param listener the market connect completion listener
     */
    override fun marketConnect(listener: IAPV4.IAPV4MarketInfoListener) {
        // Result codes used here: -7 SDK not set up, -3 connect already running, -8 no usable
        // market data, -13 market library missing. Each is reported with a null market list.
        LoggerImpl.d("[HiveIAP] initialize")
        // Every outcome, including early failures, is posted through this main-looper handler. The
        // listener is therefore never called inside marketConnect itself.
        val handler = Handler(Looper.getMainLooper())
        // The SDK must be set up before markets can be fetched. Otherwise initialization is marked
        // false and -7 is reported.
        if (!HiveLifecycle.isSdkSetup()) {
            isInitialized = false
            handler.post {
                val message = "[HiveIAP] initialize : need auth initialize"
                LoggerImpl.e(message)
                listener.onIAPV4MarketInfo(ResultAPI(-7, Code.IAPV4NotInitialize, message), null)
            }
            return
        }
        // A concurrent call is rejected without touching the request already in flight.
        if (isMarketConnecting) {
            handler.post {
                val message = "[HiveIAP] initialize : Already market connect in progress"
                LoggerImpl.e(message)
                listener.onIAPV4MarketInfo(ResultAPI(-3, Code.IAPV4InProgressMarketConnect, message), null)
            }
            return
        }
        isMarketConnecting = true
        // Called by IapV4Network.market with the server result, the parsed response and the market
        // list. It picks the selected market, stores the selection URL and connects every listed
        // market module.
        val marketConnectCallback = fun(resultApi: ResultAPI, responseMarketApi: Market, iapMarketList: ArrayList<IAPV4Market>?, marketSelectUrl: String?) {
            LoggerImpl.d("[HiveIAP] onRequestNetworkTaskListener REQUEST_MARKET")
            // Cleared first, so a new marketConnect is allowed no matter which branch follows.
            this.isMarketConnecting = false
            // Both the server response and a non-null market list are needed. Any other
            // combination falls to the final else and forwards resultApi as it is.
            if (responseMarketApi.response.isSuccess && iapMarketList != null) {
                // With exactly one market there is nothing to choose, so that market becomes the
                // selection directly.
                if(iapMarketList.size == 1){
                    LoggerImpl.i("[HiveIAP] Market list length: ${iapMarketList.size}")
                    selectedMarket = iapMarketList[0].iapType.value
                }else {
                    // With several markets, the choice stored under the property
                    // "iapv4.selected_market" is reused if it parses as an Int. A null, blank or
                    // non-numeric value counts as 0.
                    val lastSelectedMarket: String? = Property.INSTANCE.getValue("iapv4.selected_market")
                    val lastSelectedMarketIapTypeValue = if (lastSelectedMarket.isNullOrBlank()) // empty
                        0
                    else
                        lastSelectedMarket.toIntOrNull() ?: 0 // or non-int string

                    // Picks the stored value only if some listed market has it. Example: stored
                    // "3" with market values [5, 3] sets 0 on the first pass, then 3 and stops.
                    // Stored "7" with the same list ends at 0.
                    for (market in iapMarketList) {
                        if (market.iapType.value == lastSelectedMarketIapTypeValue) {
                            selectedMarket = lastSelectedMarketIapTypeValue
                            LoggerImpl.d("[HiveIAP] match with selected market property.")
                            break
                        } else {
                            selectedMarket = 0
                        }
                    }
                    // A result of 0 leaves the user to pick a market, for example through
                    // showMarketSelection.
                    if (selectedMarketId() == 0) {
                        LoggerImpl.d("[HiveIAP] mismatch between response market ids and selected market property.")
                    }
                }
                LoggerImpl.i("[HiveIAP] selectedMarket: ${selectedMarketId()}")
                // Replaces any URL from an earlier connect, including with null.
                this.marketSelectUrl = marketSelectUrl
                LoggerImpl.d("[HiveIAP] marketSelectUrl: ${this.marketSelectUrl}")
                // One listener instance is shared by every market module's marketConnect and by
                // the missing-library branch below. It also gets the full market list and the main
                // handler.
                val marketConnectListener = IapV4ImplMarketConnectInnerMarketListenerClosure3x1(listener, iapMarketList, handler)
                // An empty list from the server fails with -8 and connects no modules.
                if (iapMarketList.isEmpty()) {
                    isInitialized = false
                    handler.post {
                        val message = "[HiveIAP] initialize : No response market data in IAP Server."
                        LoggerImpl.e(message)
                        listener.onIAPV4MarketInfo(ResultAPI(-8, Code.IAPV4FailMarketConnect, message), null)
                    }
                } else {
                    for (market in iapMarketList) {
                        LoggerImpl.dL("[HiveIAP] Market: $market")
                        LoggerImpl.dR("[HiveIAP] Market: ${market.iapType}")
                        // A ONESTORE market with receipt_level 4 is served by the separate
                        // OneStoreV4 module. Every other market is looked up by its own type.
                        // getMarket gives null when that module is absent.
                        val basicMarketApi = when {
                            (market.iapType == IAPV4.IAPV4Type.ONESTORE && market.receiptLevel == 4) -> IapV4Module.getMarket(HiveModuleName.iapV4_Market_OneStoreV4)?.marketModuleInstance
                            else -> IapV4Module.getMarket(market.iapType)?.marketModuleInstance
                        }
                        // The module gets the server's market data before it is registered and
                        // connected, so its marketConnect can read market ids and product lists.
                        if (basicMarketApi != null) {
                            basicMarketApi.market = market
                            markets.put(market.iapType.value, basicMarketApi)
                            basicMarketApi.marketConnect(marketConnectListener)
                        } else {
                            val message = "[HiveIAP] initialize ${market.iapType.displayName} : no library corresponding to the market data received."
                            LoggerImpl.e(message)
                            markets.put(market.iapType.value, NotSupportMarket)
                            val list: ArrayList<IAPV4.IAPV4Type> = arrayListOf()
                            list.add(market.iapType)
                            marketConnectListener.onIAPV4MarketInfo(ResultAPI(-13, Code.CommonLibraryMissing, "[HiveIAP] ${market.iapType.displayName} library missing."), list)
                        }
                    }
                }
            } else {
                // Server or parse failure: initialization is marked false and the server's own
                // ResultAPI reaches the caller.
                isInitialized = false
                handler.post {
                    LoggerImpl.w("[HiveIAP] onMarketListener: ResponseMarket instance error $resultApi")
                    listener.onIAPV4MarketInfo(resultApi, null)
                }
            }
        }
        // "all" asks the server for every market configured for the app.
        IapV4Network.market("all", marketConnectCallback)
    }

    /**
     * Start getProductInfo(listener).
     *
     * A coroutine is run to get the product information from the market.
     *
     * @param listener the product information retrieval completion listener
     */
    override fun getProductInfo(listener: IAPV4.IAPV4ProductInfoListener) {
        // The closure runs on the IO dispatcher and gets the main-looper handler, which it uses to
        // post its result. The scope is created on the spot, so it is not cancelled when an
        // activity ends.
        LoggerImpl.d("[HiveIAP] getProductInfo")
        val handler = Handler(Looper.getMainLooper())
        CoroutineScope(Dispatchers.IO).launch(block = IapV4ImplGetProductInfoClosure(listener, handler))
    }

    /**
     * Start getSubscriptionProductInfo(listener).
     *
     * A coroutine is run to get the product information from the market.
     *
     * @param listener the product information retrieval completion listener
     */
    override fun getSubscriptionProductInfo(listener: IAPV4.IAPV4ProductInfoListener) {
        // Same flow as getProductInfo, with the subscription closure.
        LoggerImpl.d("[HiveIAP] getSubscriptionProductInfo")
        val handler = Handler(Looper.getMainLooper())
        CoroutineScope(Dispatchers.IO).launch(block = IapV4ImplGetSubscriptionProductInfoClosure(listener, handler))
    }

    /**
     * Start getMarketProductInfo(listener).
     *
     * Not supported here; the listener always receives a not-supported result.
     *
     * @param marketPidList market product ID (pid) list for which product information is to be retrieved
     * @param listener the product information retrieval completion listener
     */
    override fun getMarketProductInfo(marketPidList: ArrayList<String>?, listener: IAPV4.IAPV4ProductInfoListener) {
        // Unlike most failures in this object, this result is delivered on the caller's thread,
        // without a handler post, with a null list and 0.
        LoggerImpl.w(null, "[HiveIAP] NotSupportMarket getMarketProductInfo")
        listener.onIAPV4ProductInfo(
                ResultAPI(-2,
                        Code.IAPV4NotSupportedMarket,
                        "[HiveIAP] HIVEIAP_NOT_SUPPORTED"), null, 0)
    }

    /**
     * Start purchase(marketPid, iapPayload, quantity, listener).
     *
     * @param marketPid to purchase market product ID (pid)
     * @param iapPayload to purchase with payload (optional)
     * @param quantity to purchase with quantity. minimum 1 more than
     * @param listener the product purchase completion listener
     */
    @Synchronized
    override fun purchase(marketPid: String, iapPayload: String?, quantity: Int, listener: IAPV4.IAPV4PurchaseListener) {
        // Checks run in a fixed order: SDK and login state, empty pid, market selection, quantity,
        // cached product, request JSON, pending transaction. Each failure goes through
        // onPurchaseFinish, so the listener is posted to the main thread, and void purchases also
        // emit a cancel event. @Synchronized covers only these checks; the purchase itself runs
        // later in a coroutine.
        LoggerImpl.dL("[HiveIAP] purchase marketPid: $marketPid, iapPayload: $iapPayload")
        LoggerImpl.dR("[HiveIAP] purchase marketPid: $marketPid")
        val preSetupError = checkParams("purchase", listener)
        if (preSetupError.isFailure) {
            onPurchaseFinish(preSetupError, null, listener)
            return
        }
        if (marketPid.isBlank()) {
            LoggerImpl.e("[HiveIAP] purchase marketPid is empty")
            onPurchaseFinish(ResultAPI(-1, Code.IAPV4EmptyParamMarketPID, "[HiveIAP] purchase need marketPid"), null, listener)
            return
        }
        // selectedMarket can be 0 even after checkParams passes, because checkParams only
        // validates a selection that already exists.
        if (selectedMarket == 0) {
            val message = "[HiveIAP] purchase need initialize, getProductInfo or showPayment API"
            LoggerImpl.w("[HiveIAP] purchase no selected market")
            onPurchaseFinish(ResultAPI(-8, Code.IAPV4NeedMarketConnect, message), null, listener)
            return
        }
        // Check multiple purchases.
        val isAvailableQuantity = quantity > 0 && (quantity == 1
                || (listener is InnerPurchaseListener && listener.isVoid)
                || selectedMarket == IAPV4.IAPV4Type.HIVESTORE.value)
        if (!isAvailableQuantity) {
            LoggerImpl.w("[HiveIAP] This market(${IAPV4.IAPV4Type.findDisplayName(selectedMarket)}) does not support multiple quantity($quantity) purchases.")
            onPurchaseFinish(ResultAPI(-1, Code.IAPV4MarketNotSupportedAPI, "[HiveIAP] This market(${IAPV4.IAPV4Type.findDisplayName(selectedMarket)}) does not support multiple quantity($quantity) purchases."), null, listener)
            return
        }
        // The product must already be in the selected market's cache, normally filled by
        // getProductInfo. Otherwise the call fails with IAPV4ProductNotExist.
        val productInfo: IAPV4.IAPV4Product? = markets[selectedMarket].getProductInfo(marketPid)
        if (productInfo == null) {
            val message = "[HiveIAP] purchase check error: need product info for marketPid: $marketPid"
            LoggerImpl.e(message)
            onPurchaseFinish(ResultAPI(-1, Code.IAPV4ProductNotExist, message), null, listener)
            return
        }
        // The purchase request takes price and currency from the cached product, adds the SDK's
        // synchronized timestamp and the account UUID, and includes userId only when the market
        // module has one.
        val purchaseParamJson = JSONObject()
        try {
            purchaseParamJson.put(HiveKeys.KEY_market_pid, marketPid)
            purchaseParamJson.put(HiveKeys.KEY_price, productInfo.price)
            purchaseParamJson.put(HiveKeys.KEY_currency, productInfo.currency)
            purchaseParamJson.put(HiveKeys.KEY_request_time_ms, HiveTime.getHiveTimeTimestamp().time)
            purchaseParamJson.put(HiveKeys.KEY_account_uuid, HiveLifecycle.account.accountUuid)
            purchaseParamJson.put(HiveKeys.KEY_iap_payload, iapPayload)
            purchaseParamJson.put(HiveKeys.KEY_quantity, quantity)
            val userId = markets[selectedMarket].marketUserId
            if (userId != null)
                purchaseParamJson.put(HiveKeys.KEY_userId, userId)
        } catch (e: JSONException) {
            val message = "[HiveIAP] purchase marketPid error: $marketPid"
            LoggerImpl.e("[HiveIAP] purchase marketPid error")
            onPurchaseFinish(ResultAPI(-1, Code.IAPV4PurchaseParamJsonException, message), null, listener)
            return
        }
        // A stored transaction for the same market and pid means an earlier purchase is still
        // pending. Buying again is refused with -10 IAPV4NeedRestore until that entry is removed
        // from TransactionInfo.
        if (TransactionInfo.isContains(selectedMarket, marketPid)) {
            val message = "[HiveIAP] purchase need restore, market id: ${IAPV4.IAPV4Type.findValue(selectedMarket)}"
            LoggerImpl.d("[HiveIAP] purchase transaction market id: ${IAPV4.IAPV4Type.findValue(selectedMarket)}")
            onPurchaseFinish(ResultAPI(-10, Code.IAPV4NeedRestore, message), null, listener)
            return
        }
        // The closure carries the request JSON, the original arguments and the product snapshot,
        // so later cache changes do not affect this purchase.
        CoroutineScope(Dispatchers.IO).launch(block = IapV4ImplPurchaseClosure2(purchaseParamJson, marketPid, iapPayload, quantity, listener, productInfo))
    }

    /**
     * Start purchaseSubscription(param, listener).
     *
     * @param param the subscription purchase parameters
     * @param listener the update purchase completion listener
     */
    @Synchronized
    override fun purchaseSubscription(param: IAPV4.IAPV4PurchaseParam, listener: IAPV4.IAPV4PurchaseListener) {
        // Runs the same checks as purchase except the quantity rule, and its request JSON carries
        // no quantity. The name given to checkParams only changes log text.
        LoggerImpl.dL("[HiveIAP] purchaseSubscription: $param")
        LoggerImpl.dR("[HiveIAP] purchaseSubscription")
        val marketPid = param.marketPid
        val preSetupError = checkParams("purchaseSubscriptionUpdate", listener)
        if (preSetupError.isFailure) {
            onPurchaseFinish(preSetupError, null, listener)
            return
        }
        if (marketPid.isBlank()) {
            LoggerImpl.e("[HiveIAP] purchaseSubscriptionUpdate marketPid is empty")
            onPurchaseFinish(ResultAPI(-1, Code.IAPV4EmptyParamMarketPID, "[HiveIAP] purchase need marketPid"), null, listener)
            return
        }
        if (selectedMarket == 0) {
            LoggerImpl.w("[HiveIAP] purchaseSubscriptionUpdate no selected market")
            onPurchaseFinish(ResultAPI(-8, Code.IAPV4NeedMarketConnect, "[HiveIAP] purchase need initialize, getProductInfo or showPayment API"), null, listener)
            return
        }
        val productInfo: IAPV4.IAPV4Product? = markets[selectedMarket].getProductInfo(marketPid)
        if (productInfo == null) {
            val message = "[HiveIAP] purchase check error: need product info for marketPid: $marketPid"
            LoggerImpl.e("[HiveIAP] purchaseSubscriptionUpdate check error: need product info for marketPid: $marketPid")
            onPurchaseFinish(ResultAPI(-1, Code.IAPV4ProductNotExist, message), null, listener)
            return
        }
        val purchaseParamJson = JSONObject()
        try {
            purchaseParamJson.put(HiveKeys.KEY_market_pid, marketPid)
            purchaseParamJson.put(HiveKeys.KEY_price, productInfo.price)
            purchaseParamJson.put(HiveKeys.KEY_currency, productInfo.currency)
            purchaseParamJson.put(HiveKeys.KEY_request_time_ms, HiveTime.getHiveTimeTimestamp().time)
            purchaseParamJson.put(HiveKeys.KEY_account_uuid, HiveLifecycle.account.accountUuid)
            purchaseParamJson.put(HiveKeys.KEY_iap_payload, param.iapPayload)
            val userId = markets[selectedMarket].marketUserId
            if (userId != null)
                purchaseParamJson.put(HiveKeys.KEY_userId, userId)
        } catch (e: JSONException) {
            val message = "[HiveIAP] purchase marketPid error: $marketPid"
            LoggerImpl.e("[HiveIAP] purchaseSubscriptionUpdate marketPid error")
            onPurchaseFinish(ResultAPI(-1, Code.IAPV4PurchaseParamJsonException, message), null, listener)
            return
        }
        if (TransactionInfo.isContains(selectedMarket, marketPid)) {
            val message = "[HiveIAP] purchase need restore, market id: ${IAPV4.IAPV4Type.findValue(selectedMarket)}"
            LoggerImpl.d("[HiveIAP] purchaseSubscriptionUpdate transaction market id: ${IAPV4.IAPV4Type.findValue(selectedMarket)}")
            onPurchaseFinish(ResultAPI(-10, Code.IAPV4NeedRestore, message), null, listener)
            return
        }
        // The subscription closure gets the whole IAPV4PurchaseParam, so fields beyond marketPid
        // and iapPayload reach the market.
        CoroutineScope(Dispatchers.IO).launch(block = IapV4ImplPurchaseSubscriptionClosure2(purchaseParamJson, param, listener, marketPid, productInfo))
    }

    /**
     * Start void purchase(marketPid, iapPayload, quantity, refundIndex, listener).
     *
     * @param marketPid to purchase market product ID (pid)
     * @param iapPayload to purchase with payload (optional)
     * @param refundIndex refund index of the void purchase
     * @param listener the product purchase completion listener
     */
    @Synchronized
    override fun voidPurchase(marketPid: String, iapPayload: String?, quantity: Int, refundIndex: Int, listener: IAPV4.IAPV4PurchaseListener) {
        LoggerImpl.dL("[HiveIAP] voidPurchase marketPid: $marketPid, iapPayload: $iapPayload, refundIndex: $refundIndex")
        LoggerImpl.dR("[HiveIAP] voidPurchase marketPid: $marketPid, refundIndex: $refundIndex")
        // The wrapper carries the void flag, which lets purchase accept quantities above 1. It
        // also carries marketPid, which onPurchaseFinish needs to send a cancel event, and the
        // refund index. Results still reach the caller's listener through the wrapper.
        val purchaseListener = InnerPurchaseListener(listener)
        purchaseListener.marketPid = marketPid
        purchaseListener.isVoid = true
        purchaseListener.refundIndex = refundIndex
        purchase(marketPid, iapPayload, quantity, purchaseListener)
    }

    /**
     * Start restore(listener).
     *
     * If the context for restore is complete, proceed with restore processing. If not, proceed after internal getProductInfo().
     *
     * @param listener the restore completion listener
     */
    @Synchronized
    override fun restore(listener: IAPV4.IAPV4RestoreListener) {
        // Failures are posted to the main thread through onRestoreFinish, each with a null receipt
        // list.
        LoggerImpl.d("[HiveIAP] restore")
        val preSetupError = checkParams("restore", listener)
        if (preSetupError.isFailure) {
            onRestoreFinish(preSetupError, null, listener)
            return
        }
        if (selectedMarket == 0) {
            LoggerImpl.w("[HiveIAP] restore no selected market")
            onRestoreFinish(ResultAPI(-8, Code.IAPV4NeedMarketConnect, "[HiveIAP] restore need initialize, getProductInfo or showPayment API"), null, listener)
            return
        }
        // Restore needs the consumable product list. If the market has not fetched it yet, it is
        // fetched first, and the closure continues with the restore afterwards.
        if (!markets[selectedMarket].isGetConsumableProductList()) {
            LoggerImpl.w("[HiveIAP] restore product list is empty. try internal getProductInfo().")
            markets[selectedMarket].getProductInfo(IapV4ImplRestoreClosure(listener))
        } else {
            markets[selectedMarket].restore(listener)
        }
    }

    /**
     * Start restoreSubscription(listener).
     *
     * If the context for restore is complete, proceed with restore processing. If not, proceed after internal getSubscriptionProductInfo().
     *
     * @param listener the restore completion listener
     */
    @Synchronized
    override fun restoreSubscription(listener: IAPV4.IAPV4RestoreListener) {
        // Same flow as restore, keyed on the subscription product list.
        LoggerImpl.d("[HiveIAP] restoreSubscription")
        val preSetupError = checkParams("restoreSubscription", listener)
        if (preSetupError.isFailure) {
            onRestoreFinish(preSetupError, null, listener)
            return
        }
        if (selectedMarket == 0) {
            LoggerImpl.w("[HiveIAP] restoreSubscription no selected market")
            onRestoreFinish(ResultAPI(-8, Code.IAPV4NeedMarketConnect, "[HiveIAP] restore need initialize, getProductInfo or showPayment API"), null, listener)
            return
        }
        // getSubscriptionProductInfo is fetched first when the subscription list is missing, and
        // the closure goes on to restoreSubscription.
        if (!markets[selectedMarket].isGetSubscriptionProductList()) {
            LoggerImpl.w("[HiveIAP] restoreSubscription product list is empty. try internal getProductInfo().")
            markets[selectedMarket].getSubscriptionProductInfo(IapV4ImplRestoreSubscriptionClosure(listener))
        } else {
            markets[selectedMarket].restoreSubscription(listener)
        }
    }

    /**
     * Start void restore(listener).
     *
     * @param listener the restore completion listener
     */
    @Synchronized
    override fun voidRestore(listener: IAPV4.IAPV4RestoreListener) {
        LoggerImpl.d("[HiveIAP] voidRestore")
        // Only marks the request as void. Checks and market dispatch are the same as in restore.
        val restoreListener = InnerRestoreListener(listener)
        restoreListener.isVoid = true
        restore(restoreListener)
    }

    /**
     * Start transactionFinish(marketPid, listener).
     *
     * @param marketPid to finish treatment
     * @param listener the transaction finish completion listener
     */
    @Synchronized
    override fun transactionFinish(marketPid: String, listener: IAPV4.IAPV4TransactionFinishListener) {
        // Unlike purchase and restore, these early failures call the listener on the caller's
        // thread, without a main-looper post.
        LoggerImpl.d("[HiveIAP] transactionFinish marketPid: $marketPid")
        val preSetupError = checkParams("transactionFinish", listener)
        if (preSetupError.isFailure) {
            listener.onIAPV4TransactionFinish(preSetupError, marketPid)
            return
        }
        if (marketPid.isBlank()) {
            LoggerImpl.e("[HiveIAP] transactionFinish marketPid is empty")
            listener.onIAPV4TransactionFinish(ResultAPI(-1, Code.IAPV4FinishMarketPidEmpty, "[HiveIAP] transactionFinish need marketPid"), marketPid)
            return
        }
        if (selectedMarket == 0) {
            LoggerImpl.w("[HiveIAP] transactionFinish no selected market")
            listener.onIAPV4TransactionFinish(ResultAPI(-8, Code.IAPV4NeedMarketConnect, "[HiveIAP] transactionFinish need initialize, productInfo or showPayment API"), marketPid)
            return
        }
        // The market module reports completion, which the module presumably routes back through
        // onTransactionFinish.
        markets[selectedMarket].transactionFinish(marketPid, listener)
    }

    /**
     * Start void transactionFinish(marketPid, listener).
     *
     * @param marketPid to finish treatment
     * @param listener the transaction finish completion listener
     */
    @Synchronized
    override fun voidTransactionFinish(marketPid: String, listener: IAPV4.IAPV4TransactionFinishListener) {
        LoggerImpl.d("[HiveIAP] voidTransactionFinish marketPid: $marketPid")
        // Only marks the request as void before the normal transactionFinish path.
        val transactionFinishListener = InnerTransactionFinishListener(listener)
        transactionFinishListener.isVoid = true
        transactionFinish(marketPid, transactionFinishListener)
    }

    /**
     * Start transactionMultiFinish(marketPidList, listener).
     *
     * @param marketPidList list of market product ID (pid) for which treatment is to be finished
     * @param listener the transaction multi finish completion listener
     */
    @Synchronized
    override fun transactionMultiFinish(marketPidList: ArrayList<String>, listener: IAPV4.IAPV4TransactionMultiFinishListener) {
        LoggerImpl.d("[HiveIAP] transactionMultiFinish")
        val preSetupError = checkParams("transactionMultiFinish", listener)
        // A setup failure is repeated once per pid, so the result list matches the pid list index
        // by index. Example: 3 pids give 3 copies of the same error.
        if (preSetupError.isFailure) {
            val resultList: ArrayList<ResultAPI> = arrayListOf()
            for (m in marketPidList) {
                resultList.add(preSetupError)
            }
            listener.onIAPV4TransactionMultiFinish(resultList, marketPidList)
            return
        }
        // An empty pid list gets a single-result list next to the empty pid list, so here the two
        // lengths differ.
        if (marketPidList.isEmpty()) {
            LoggerImpl.e("[HiveIAP] transactionMultiFinish marketPid is empty")
            val resultList: ArrayList<ResultAPI> = arrayListOf()
            resultList.add(ResultAPI(-1, Code.IAPV4FinishMarketPidEmpty, "[HiveIAP] transactionMultiFinish need marketPid"))
            listener.onIAPV4TransactionMultiFinish(resultList, marketPidList)
            return
        }
        // This failure also returns one result, whatever the number of pids.
        if (selectedMarket == 0) {
            LoggerImpl.w("[HiveIAP] transactionMultiFinish no selected market")
            val resultList: ArrayList<ResultAPI> = arrayListOf()
            resultList.add(ResultAPI(-8, Code.IAPV4NeedMarketConnect, "[HiveIAP] transactionMultiFinish need initialize, productInfo or showPayment API"))
            listener.onIAPV4TransactionMultiFinish(resultList, marketPidList)
            return
        }
        // The callable does the per-pid work with a 30000 ms argument. The trailing block reports
        // one -4 IAPV4ResponseError per pid, keeping the two lists equal in length.
        Android.executeAsync(
                IapV4TransactionMultiFinishCallable(marketPidList, listener),
                30000L) {
            val resultList: ArrayList<ResultAPI> = arrayListOf()
            for (m in marketPidList) {
                resultList.add(ResultAPI(-4, Code.IAPV4ResponseError))
            }
            listener.onIAPV4TransactionMultiFinish(resultList, marketPidList)
        }
    }

    /**
     * Start showMarketSelection(listener).
     *
     * @param listener the market information to be displayed on the selection screen
     */
    override fun showMarketSelection(listener: IAPV4.IAPV4MarketInfoListener) {
        LoggerImpl.d("[HiveIAP] showMarketSelection")
        // Copied into a local once, so every check below and the page launch use the same URL even
        // if marketConnect replaces the field meanwhile.
        val marketSelectURL = marketSelectUrl
        // Only market initialization is checked here, not SDK setup or login. All early results
        // are delivered on the caller's thread.
        if (!isInitialized) {
            val message = "[HiveIAP] showMarketSelection need initialize"
            LoggerImpl.e(message)
            listener.onIAPV4MarketInfo(ResultAPI(-8, Code.IAPV4NeedMarketConnect, message), null)
            return
        }
        // With a market already chosen and no selection page, the call succeeds at once with a
        // one-element list holding the selected type.
        if (selectedMarket != 0 && marketSelectURL.isNullOrBlank()) {
            LoggerImpl.i("[HiveIAP] showMarketSelection auto selected: $selectedMarket")
            val marketList: ArrayList<IAPV4.IAPV4Type> = arrayListOf()
            marketList.add(IAPV4.IAPV4Type.findValue(selectedMarket))
            listener.onIAPV4MarketInfo(ResultAPI(0, Code.Success, "success"), marketList)
            return
        }
        //if url is invalid, return error
        if (marketSelectURL.isNullOrBlank()) {
            listener.onIAPV4MarketInfo(ResultAPI(-8, Code.IAPV4EmptyMarketURL, "Market selection URL is empty or null"), null)
            return
        }
        if (isShowPayment) {
            listener.onIAPV4MarketInfo(ResultAPI(-3, Code.IAPV4InProgressMarketSelect, "ShowPayment is already in progress"), null)
            return
        }
        // Set before the page is launched, so a second call arriving before the post runs is
        // already rejected.
        isShowPayment = true
        // The page receives the game language and the OS language. A null or blank OS language is
        // sent as an empty field rather than left out.
        val language = Configuration.gameLanguage
        val osLang = Android.getLanguage()
        val paramJson = JSONObject()
        try {
            paramJson.put(HiveKeys.KEY_game_language, if (language.isBlank()) "" else language)
            paramJson.put(HiveKeys.KEY_language, if (osLang.isNullOrBlank()) "" else osLang)
        } catch (e: JSONException) {
            LoggerImpl.w("[HiveIAP] showPayment create param failed, json exception. : $e")
        }
        val payloadString = paramJson.toString()
        val handler = Handler(Looper.getMainLooper())
        // The launch is posted to the main thread and uses the most recent activity. The extra
        // asks the UI activity for a clear background, and the closure gets the URL, payload,
        // handler and listener.
        handler.post {
            val intent = Intent().apply {
                putExtra("hive_ui_clear_background", true)
            }
            HiveUiActivity.launch(HiveActivity.getRecentActivity(), intent, IapV4ImplShowMarketSelectionClosure3x1(marketSelectURL, payloadString, handler, listener))
        }
    }

    /**
     * Start getBalanceInfo(listener).
     *
     * @param listener balance check completion listener
     */
    override fun getBalanceInfo(listener: IAPV4.IAPV4BalanceInfoListener) {
        LoggerImpl.d("[HiveIAP] getBalanceInfo")
        val preSetupError = checkParams("balance", listener)
        if (preSetupError.isFailure) {
            // Failures go to the listener on the caller's thread with a balance of 0.
            listener.onIAPV4Balance(preSetupError, 0)
            return
        }
        if (selectedMarket == 0) {
            LoggerImpl.w("[HiveIAP] balance no selected market")
            listener.onIAPV4Balance(ResultAPI(-8, Code.IAPV4NeedMarketConnect, "[HiveIAP] getBalanceInfo need initialize, getProductInfo or showPayment API"), 0)
            return
        }
        markets[selectedMarket].getBalanceInfo(listener)
    }

    /**
     * Start showCharge(listener).
     *
     * @param listener balance charge completion listener
     */
    override fun showCharge(listener: IAPV4.IAPV4BalanceInfoListener) {
        LoggerImpl.d("[HiveIAP] showCharge")
        // Same checks as getBalanceInfo, then the selected market opens its charge flow.
        val preSetupError = checkParams("showCharge", listener)
        if (preSetupError.isFailure) {
            listener.onIAPV4Balance(preSetupError, 0)
            return
        }
        if (selectedMarket == 0) {
            LoggerImpl.w("[HiveIAP] showCharge no selected market")
            listener.onIAPV4Balance(ResultAPI(-8, Code.IAPV4NeedMarketConnect, "[HiveIAP] showCharge need initialize, getProductInfo or showPayment API"), 0)
            return
        }
        markets[selectedMarket].showCharge(listener)
    }

    /**
     * Start checkPromotePurchase(listener).
     *
     * @param listener the promotional product purchase completion listener
     */
    override fun checkPromotePurchase(listener: IAPV4.IAPV4CheckPromotePurchaseListener) {
        LoggerImpl.d("[HiveIAP] checkPromotePurchase")
        val preSetupError = checkParams("checkPromotePurchase", listener)
        if (preSetupError.isFailure) {
            listener.onIAPV4CheckPromotePurchase(preSetupError, null)
            return
        }
        if (selectedMarket == 0) {
            LoggerImpl.w("[HiveIAP] purchase no selected market")
            listener.onIAPV4CheckPromotePurchase(ResultAPI(-8, Code.IAPV4NeedMarketConnect, "[HiveIAP] purchase need initialize, getProductInfo or showPayment API"), null)
            return
        }
        // A missing pid yields result code 10 with IAPV4PromoteMarketPidEmpty and a null pid. A
        // stored pid is handed out once and then cleared, so a second call without a new set
        // reports it as empty.
        if (promotePurchaseMarketPid.isNullOrBlank()) {
            listener.onIAPV4CheckPromotePurchase(ResultAPI(10, Code.IAPV4PromoteMarketPidEmpty, "[HIVEIAP] Promote purchase MarketPid is empty or null"), null)
        } else {
            listener.onIAPV4CheckPromotePurchase(ResultAPI(), promotePurchaseMarketPid)
            promotePurchaseMarketPid = null
        }
    }

    /**
     * Set promote purchase product market product ID (pid).
     *
     * @param marketPID target promotion product ID
     */
    override fun setPromotePurchaseMarketPid(marketPID: String) {
        LoggerImpl.w("[HiveIAP] SetPromotePurchaseMarketpid : $marketPID")
        // Overwrites any pid that checkPromotePurchase has not yet consumed.
        promotePurchaseMarketPid = marketPID
    }

    /**
     * Create an analytics revenue from the purchase result.
     *
     * @param iapv4Receipt The instance of purchase result from IAPV4Receipt.
     * @return the revenue, or null if no market is selected
     */
    internal fun createAnalyticsRevenue(iapv4Receipt : IAPV4.IAPV4Receipt) : Analytics.AnalyticsRevenue? {
        // Returns null when no market is selected, so callers must skip revenue reporting in that
        // case.
        if (selectedMarket == 0) {
            LoggerImpl.e("[HiveIAP] sendIapAnalyticsLog no selected market")
            return null
        }
        val product = Analytics.AnalyticsRevenue()
        with(product) {
            // Micros are price × 1,000,000, truncated by toLong. Example: price 2.5 gives 2500000.
            amountMicros = (iapv4Receipt.product.price * 1000000).toLong()
            currency = iapv4Receipt.product.currency
            description = iapv4Receipt.product.description
            // Formatted with the device's default locale. Example: 1234.5 shows as "1,234.5" in a
            // US locale, making formattedString "USD 1,234.5" for currency "USD".
            price = NumberFormat.getInstance().format(iapv4Receipt.product.price)
            formattedString = String.format("%s %s", currency, price)
            itemCount = iapv4Receipt.quantity
            pid = iapv4Receipt.product.marketPid
            title = iapv4Receipt.product.title
            // The receipt's unique id becomes the revenue reference.
            refId = iapv4Receipt.uniqueId
            productType = iapv4Receipt.product.productType
        }
        return product
    }

    /**
     * Send purchase log.
     *
     * @param isRestore The boolean of purchase is restore or not.
     * @param api The instance of purchase type for send purchase.
     * @param iapv4Receipts The instance of purchase result from IAPV4Receipt.
     * @param callback called with the receipts after the log is sent (optional)
     */
    private fun sendPurchaseLog(isRestore: Boolean, api: REQUEST_NETWORK_API, iapv4Receipts: Array<IAPV4.IAPV4Receipt>,
                                callback: ((ArrayList<IAPV4.IAPV4Receipt>) -> Unit)? = null) {
        LoggerImpl.d("[HiveIAP] sendPurchaseLog")
        // Calls the package-level sendPurchaseLog by its full name so it does not resolve to this
        // member. The coroutine runs on IO, and the callback receives the receipts once the log
        // call finishes.
        CoroutineScope(Dispatchers.IO).launch { com.galvivo.iapv4.sendPurchaseLog(iapv4Receipts, api, isRestore, callback) }
    }

    /**
     * Notify the purchase result.
     *
     * @param result The instance of purchase result.
     * @param iapv4Receipt The instance of IAPV4Receipt.
     * @param listener The instance of listener for purchase result.
     */
    fun onPurchaseFinish(result: ResultAPI, iapv4Receipt: IAPV4.IAPV4Receipt?, listener: IAPV4.IAPV4PurchaseListener?) {
        LoggerImpl.dL("[HiveIAP] onPurchaseFinish \nResultAPI: $result\nIAPV4Receipt: $iapv4Receipt")
        LoggerImpl.dR("[HiveIAP] onPurchaseFinish \nResultAPI: $result\nIAPV4Receipt: ")
        // On success with a receipt, the log goes first. The closure calls the listener only after
        // sendPurchaseLog reports back, so the game hears of the purchase after the server has the
        // log.
        if (result.isSuccess && iapv4Receipt != null) {
            sendPurchaseLog(false,
                    REQUEST_NETWORK_API.REQUEST_PURCHASE,
                    arrayOf(iapv4Receipt),
                    IapV4ImplOnPurchaseFinishClosure(listener, result, iapv4Receipt))
        } else {
            // Every other outcome, including success with no receipt, is posted straight to the
            // main thread. A null listener is skipped.
            Handler(Looper.getMainLooper()).post {
                listener?.onIAPV4Purchase(result, iapv4Receipt)
            }
            // Only wrappers with a marketPid, which voidPurchase sets, trigger a PURCHASE_CANCELED
            // revenue event. It is built from the cached product; if the product is not cached,
            // nothing is sent.
            if (listener != null && listener is InnerPurchaseListener && listener.marketPid.isNotEmpty()) {
                // Any exception here, including a missing entry for selectedMarket, is only
                // logged, so analytics never changes what the listener gets.
                runCatching {
                    markets[selectedMarket].getProductInfo(listener.marketPid)?.let{ product ->
                        val revenue = Analytics.AnalyticsRevenue()
                        with(revenue) {
                            productType = product.productType
                            pid = product.marketPid
                            title = product.title
                            currency = product.currency
                            price = NumberFormat.getInstance().format(product.price)
                        }
                        AnalyticsImpl.sendStandardRevenueEvent(AnalyticsProviderAdapter.StandardEventType.PURCHASE_CANCELED, revenue)
                    }
                }.onFailure {
                    LoggerImpl.d("[HiveIAP] onPurchaseFinish sendStandardRevenueEvent exception : $it")
                }
            }
        }
    }

    /**
     * Notify the restore result.
     *
     * @param result The instance of purchase result.
     * @param iapv4ReceiptList The instance of IAPV4Receipt.
     * @param listener The instance of listener for restore result.
     */
    fun onRestoreFinish(result: ResultAPI, iapv4ReceiptList: ArrayList<IAPV4.IAPV4Receipt>?, listener: IAPV4.IAPV4RestoreListener?) {
        LoggerImpl.d("[HiveIAP] onRestoreFinish: $result")
        // Restores follow the same order as purchases: the log is sent with isRestore true, and
        // the closure calls the listener afterwards. A non-null empty list also takes this path.
        if (result.isSuccess && iapv4ReceiptList != null) {
            sendPurchaseLog(true,
                    REQUEST_NETWORK_API.REQUEST_PURCHASE,
                    iapv4ReceiptList.toTypedArray(),
                    IapV4ImplOnRestoreFinishClosure(listener, result))
        } else {
            Handler(Looper.getMainLooper()).post {
                listener?.onIAPV4Restore(result, iapv4ReceiptList)
            }
        }
    }

    /**
     * Notify the transaction finish result.
     *
     * @param result The instance of purchase result.
     * @param marketPid The instance of market product ID (pid).
     * @param iapv4Receipt The instance of IAPV4Receipt.
     * @param listener The instance of listener for transaction finish result.
     */
    fun onTransactionFinish(result: ResultAPI, marketPid: String, iapv4Receipt: IAPV4.IAPV4Receipt?, listener: IAPV4.IAPV4TransactionFinishListener?) {
        LoggerImpl.d("[HiveIAP] onTransactionFinish : $result\nmarketPid : $marketPid\niapv4Receipt : $iapv4Receipt")
        // Here the log is fire-and-forget. The listener is posted right away whatever the result
        // and does not wait for the log.
        if (result.isSuccess && iapv4Receipt != null) {
            sendPurchaseLog(false,
                    REQUEST_NETWORK_API.REQUEST_POST_PURCHASE,
                    arrayOf(iapv4Receipt),
                    null)
        }
        Handler(Looper.getMainLooper()).post {
            listener?.onIAPV4TransactionFinish(result, marketPid)
        }
    }

    /**
     * Notify the transaction multi finish result.
     *
     * @param resultList The instance list of purchase result.
     * @param marketPidList The instance list of market product ID (pid).
     * @param iapv4ReceiptList The instance list of IAPV4Receipt.
     * @param listener The instance of listener for transaction multi finish result.
     */
    fun onTransactionMultiFinish(resultList: ArrayList<ResultAPI>, marketPidList: ArrayList<String>, iapv4ReceiptList: ArrayList<IAPV4.IAPV4Receipt>, listener: IAPV4.IAPV4TransactionMultiFinishListener?) {
        LoggerImpl.d("[HiveIAP] onTransactionMultiFinish")
        // Walks by result index, so the pid and receipt lists must be at least as long as the
        // result list. An out-of-range or failing entry is caught and logged per index, and the
        // remaining entries are still processed.
        for (i in resultList.indices) {
            try {
                val resultApi = resultList[i]
                val marketPid = marketPidList[i]
                val iapv4Receipt = iapv4ReceiptList[i]
                LoggerImpl.dL("[HiveIAP] onTransactionMultiFinish [$i] : \nresult : $resultApi\nmarketPid : $marketPid\niapv4Receipt : $iapv4Receipt")
                LoggerImpl.dR("\n[HiveIAP] onTransactionMultiFinish [$i] : \nresult : $resultApi\nmarketPid : $marketPid")
                if (resultApi.isSuccess && iapv4Receipt != null) {
                    sendPurchaseLog(
                            false,
                            REQUEST_NETWORK_API.REQUEST_POST_PURCHASE,
                            arrayOf(iapv4Receipt),
                            null)
                }
            } catch (e: Exception) {
                LoggerImpl.w("[HiveIAP] onTransactionMultiFinish exception : $e")
                e.printStackTrace()
            }
        }
        // The listener is posted once, after every entry has been handled, with the lists passed
        // in.
        Handler(Looper.getMainLooper()).post {
            listener?.onIAPV4TransactionMultiFinish(resultList, marketPidList)
        }
    }

    fun onStart(activity: Activity) {
        // Pending purchase logs are sent only after a successful market connect.
        if (isInitialized)
            IapV4LogSender.doWork()
    }

    fun onResume(activity: Activity) {
        // Forwards to every registered entry, including NotSupportMarket placeholders, but only
        // when initialized.
        isPause = false
        if (isInitialized) {
            LoggerImpl.d("[HiveIAP] resume")
            for (index in 0 until markets.size()) {
                markets.valueAt(index)?.onResume(activity)
            }
        }
    }

    fun onPause(activity: Activity) {
        // Same forwarding rule as onResume.
        isPause = true
        if (isInitialized) {
            LoggerImpl.d("[HiveIAP] pause")
            for (index in 0 until markets.size()) {
                markets.valueAt(index)?.onPause(activity)
            }
        }
    }

    fun onDestroy(activity: Activity) {
        LoggerImpl.d("[HiveIAP] destroy")
        // Forwards to every entry even when not initialized, then clears the selection and the
        // initialized flag. Afterwards, market APIs fail with -8 until marketConnect runs again.
        // The markets map itself is kept.
        for (index in 0 until markets.size()) {
            markets.valueAt(index)?.onDestroy(activity)
        }
        selectedMarket = 0
        isInitialized = false
    }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        LoggerImpl.d("[HiveIAP] onActivityResult")
        // Every module receives every activity result, so each must filter by requestCode itself.
        for (index in 0 until markets.size()) {
            markets.valueAt(index)?.onActivityResult(activity, requestCode, resultCode, data)
        }
    }

    fun selectedMarketId() : Int {
        return selectedMarket
    }

    /**
     * This function returns an ID value for account integrity check.
     * The account UUID of the signed-in account is used as is.
     *
     * @return the obfuscatedAccountId
     */
    private fun getObfuscatedAccountId(account: HiveLifecycle.HiveAccount) : String? {
        // Returns the account UUID unchanged, or null when the account has none.
        val obfuscatedAccountId = account.accountUuid
        LoggerImpl.dL("[HiveIAP] getObfuscatedAccountId: $obfuscatedAccountId")
        LoggerImpl.dR("[HiveIAP] getObfuscatedAccountId")
        return obfuscatedAccountId
    }

    /**
     * Checks run in order and the first failure wins: SDK setup (-7), market initialization (-8),
     * signed-in account with a vid or uid (-9), and that the selected market's module has finished
     * initializing (-8). When selectedMarket is 0 the last check is skipped, which is why callers
     * test it separately.
     */
    internal fun checkParams(apiName: String, listener: Any?) : ResultAPI {
        LoggerImpl.d("[HiveIAP] checkParams: $apiName")
        if (!HiveLifecycle.isSdkSetup()) {
            val message = "[HiveIAP] $apiName need auth initialize"
            LoggerImpl.e(message)
            return ResultAPI(-7, Code.IAPV4NotInitialize, message)
        }
        if (!isInitialized) {
            val message = "[HiveIAP] $apiName need market initialize"
            LoggerImpl.e(message)
            return ResultAPI(-8, Code.IAPV4NeedMarketConnect,  message)
        }
        if (HiveLifecycle.account.vid.isNullOrBlank() && HiveLifecycle.account.uid.isNullOrBlank()) {
            val message = "[HiveIAP] $apiName need login"
            Logger.e(message)
            return ResultAPI(-9, Code.IAPV4NeedSignIn, message)
        }
        // A null entry means a type value that was never put into markets.
        if (selectedMarket != 0 && (markets[selectedMarket] == null || !markets[selectedMarket].isInitialized)) {
            val message = "[HiveIAP] $apiName need market initialize"
            LoggerImpl.e(message)
            return ResultAPI(-8, Code.IAPV4NeedMarketConnect,  message)
        }
        return ResultAPI(0, Code.Success, "[HiveIAP] success")
    }

    override fun getSelectedMarket(): IAPV4.IAPV4Type {
        // Translates the stored value back to its type, including when it is 0.
        return IAPV4.IAPV4Type.findValue(selectedMarket)
    }

    override fun getAccountUuid(): String? {
        return getObfuscatedAccountId(HiveLifecycle.account)
    }

    /**
     * Returns a newly built map holding only this module's version string.
     */
    override fun getVersionInfo(): MutableMap<String, String> {
        val modules = HashMap<String, String>()
        modules.put(ModuleCheckName.hive_Iapv4, "25.1.3")
        return modules
    }

    override fun getHiveModuleName(): String {
        return super.getHiveModuleName()
    }

    override fun getMarketSDKVersion(type: IAPV4.IAPV4Type, sdkType: String?): String {
        // The same text is returned for every market type and sdkType.
        return "not imported"
    }

    /**
     * This function shows in app messages from google play
     *
     * @param categoryId {@link com.android.billingclient.api.InAppMessageParams#IN_APP_MESSAGE_CATEGORY_ID_TRANSACTIONAL}
     * @param listener {@link com.android.billingclient.api.InAppMessageResponseListener}
     */
    override fun showInAppMessages(categoryId: Int, listener: ((resultCode: Int) -> Unit)?) {
        LoggerImpl.d("[HiveIAP] showInAppMessages")
        // Both conditions are needed: the Play Store must be selected and its module must be
        // present. Otherwise the listener, if given, gets -98 and no messages are shown.
        val googleMarketApi = IapV4Module.getMarket(IAPV4.IAPV4Type.GOOGLE_PLAYSTORE)?.marketModuleInstance
        if (selectedMarket == IAPV4.IAPV4Type.GOOGLE_PLAYSTORE.value && googleMarketApi != null) {
            googleMarketApi.showInAppMessages(categoryId, listener)
        }
        else {
            LoggerImpl.w("[HiveIAP] showInAppMessages - no selected PlayStore")
            listener?.invoke(-98)
        }
    }

    /**
     * This currently holds iap market properties that are assigned from iap server..
     *
     * @param jsonMarketInfo market information JSON received from the IAP server
     */
    class IAPV4Market(jsonMarketInfo: String) {
        /**
         * Filled only in init: market_id, market_app_id and receipt_level come from the JSON, and
         * licenseKey keeps its default because init does not set it.
         */
        var iapType: IAPV4.IAPV4Type
        var marketAppId: String
        var marketPidList: ArrayList<String>
        var marketSubscriptionPidList: ArrayList<String> = arrayListOf()
        var originalJson: String = jsonMarketInfo
        var licenseKey: String = ""
        var receiptLevel: Int

        /**
         * This function is used to populate the market information (application id, product id with market )
         */
        init {
            // A blank string is refused up front with a JSONException, the same exception type
            // that malformed JSON raises on the next line.
            if (jsonMarketInfo.isBlank()) {
                throw JSONException("jsonMarketInfo is null")
            } else {
                // market_id is required, since getInt throws when it is missing. market_app_id and
                // receipt_level fall back to "" and 0.
                val parserGson = JSONObject(originalJson)
                iapType = IAPV4.IAPV4Type.findValue(parserGson.getInt("market_id"))
                marketAppId = parserGson.optString("market_app_id", "")
                receiptLevel = parserGson.optInt("receipt_level", 0)
                // A missing or non-array field gives an empty list. Otherwise each element is read
                // in order through JSONArray.getString.
                fun createMarketPidList(jsonArray: JSONArray?): ArrayList<String> {
                    jsonArray?.let { array ->
                        return ArrayList<String>(array.length()).apply {
                            repeat(array.length()) {
                                add(array.getString(it))
                            }
                        }
                    } ?: return ArrayList()
                }
                marketPidList = createMarketPidList(parserGson.optJSONArray("market_pid_list"))
                marketSubscriptionPidList = createMarketPidList(parserGson.optJSONArray("market_subs_pid_list"))
                // A market needs at least one product id, either consumable or subscription. For
                // example, a market with both lists empty or absent throws and cannot be built.
                if (marketPidList.isEmpty() && marketSubscriptionPidList.isEmpty()) {
                    throw JSONException("Invalid market pid list")
                }
            }
        }

        /**
         * This function will provide the iapv4market details in json format
         *
         * @return JSONObject
         */
        fun toJson(): JSONObject {
            // Builds the shape used by toString and logging. Any put failure is ignored, which can
            // leave a partial object.
            val jsonObject = JSONObject()
            try {
                jsonObject.put("marketId", iapType)
                jsonObject.put("marketAppId", marketAppId)
                jsonObject.put("marketPidList", marketPidList)
                jsonObject.put("marketSubscriptionPidList", marketSubscriptionPidList)
                jsonObject.put("originalJson", originalJson)
                jsonObject.put("licenseKey", licenseKey)
                jsonObject.put("receiptLevel", receiptLevel)
            } catch (ignored: JSONException) {
            }
            return jsonObject
        }

        /**
         * This function will provide the IAPMarket details in string
         *
         * @return string - IAPMarket details in string format
         */
        override fun toString(): String {
            // Adds a fixed prefix and a trailing newline to the JSON form, for logging.
            val sb = StringBuffer("IAPMarket ")
            sb.append(toJson().toString())
            sb.append("\n")
            return sb.toString()
        }
    }

    /**
     * Keeps pending purchase transactions in a list shared by the whole process, mirrored as one
     * serialized value under the property "iapv4.purchase_transaction_info".
     */
    @Suppress("unused")
    class TransactionInfo : DataModel() {
        companion object {
            /**
             * Loaded once when the companion is first used. load() also assigns the field and
             * returns that same list.
             */
            private var transactions : ArrayList<Transaction> = load()

            /**
             * Every accessor reloads from storage when the list is empty. The live list is
             * returned, so changes made by callers bypass save().
             */
            fun get() : ArrayList<Transaction> {
                if(transactions.isEmpty())
                    load()
                return transactions

            }

            /**
             * Finds by equality on marketId and marketPid only, then returns the stored instance
             * with its extra fields.
             */
            fun get(marketId:Int, marketPid:String) : Transaction? {
                val transaction: Transaction = Transaction(marketId, marketPid)
                if(transactions.isEmpty())
                    load()
                val index = transactions.indexOf(transaction)
                return if(index < 0) null else transactions[index]
            }

            /**
             * Duplicates are not rejected. Each add writes the whole list to storage.
             */
            fun add(transaction: Transaction) {
                if(transactions.isEmpty())
                    load()
                transactions.add(transaction)
                save()
            }

            /**
             * Used by purchase to refuse buying a product that is still pending. The probe object
             * matters only for its marketId and marketPid.
             */
            fun isContains(marketId:Int, marketPid:String) : Boolean {
                val transaction: Transaction = Transaction(marketId, marketPid)
                if(transactions.isEmpty())
                    load()
                return transactions.contains(transaction)
            }

            fun remove(transaction: Transaction) {
                if(transactions.isEmpty())
                    load()
                // Storage is rewritten only when an equal entry was actually removed, and only the
                // first such entry goes.
                if(transactions.remove(transaction))
                    save()
            }

            /**
             * Same as remove(transaction), matching on the id and pid alone.
             */
            fun remove(marketId:Int, marketPid:String) {
                val transaction: Transaction = Transaction(marketId, marketPid)
                if(transactions.isEmpty())
                    load()
                if(transactions.remove(transaction))
                    save()
            }

            /**
             * Empties memory and writes the empty list back, so old entries do not come back on
             * the next load.
             */
            fun reset() {
                transactions.clear()
                transactions = ArrayList()
                save()
            }

            /**
             * The property is written and flushed only when serialization gives non-blank text.
             * Otherwise the stored value stays as it was. The serialized text is returned either
             * way.
             */
            private fun save() : String? {
                val serializedTransactions = Android.serialize(transactions)
                if (!serializedTransactions.isNullOrBlank()) {
                    Property.INSTANCE.setValue("iapv4.purchase_transaction_info", serializedTransactions)
                    Property.INSTANCE.writeProperties()
                }
                return serializedTransactions
            }

            /**
             * A missing, blank or unreadable stored value becomes an empty list, so a bad blob
             * loses the pending entries rather than failing callers.
             */
            private fun load() : ArrayList<Transaction> {
                val serializedTransactions = Property.INSTANCE.getValue("iapv4.purchase_transaction_info")
                if(serializedTransactions.isNullOrBlank())
                    transactions = ArrayList()
                else {
                    try {
                        transactions = Android.deserialize(serializedTransactions) as ArrayList<Transaction>
                    } catch (e: Exception) {
                        LoggerImpl.w("[HiveIAP] Transaction load failed. $e")
                        transactions = ArrayList()
                    }
                }
                return transactions
            }
        }

        /**
         * Two transactions are equal when marketId and marketPid match. serverId, payload, vid,
         * receipt and signature do not affect lookup. Serializable is needed for the stored blob.
         */
        class Transaction(var marketId: Int, var marketPid: String) : DataModel(), Serializable {
            var serverId: String? = null
            var iapPayload: String? = null
            var purchaseVid: String? = null
            var receipt: String? = null
            var signature: String? = null

            /**
             * List lookups in TransactionInfo depend on this: indexOf, contains and remove all
             * compare with this method.
             */
            override fun equals(other: Any?): Boolean {
                if(other is Transaction) {
                    return this.marketId == other.marketId && this.marketPid == other.marketPid
                }
                return false
            }

            /**
             * The text includes the receipt and signature in full.
             */
            override fun toString() : String {
                return "\n" +
                        "marketId : $marketId\n" +
                        "marketPid : $marketPid\n" +
                        "serverId : $serverId\n" +
                        "iapPayload : $iapPayload\n" +
                        "purchaseVid : $purchaseVid\n" +
                        "\n" +
                        "receipt : $receipt\n" +
                        "signature : $signature\n"
            }

            companion object {
                /**
                 * Stored blobs are tied to this value. If it changes, older blobs fail to
                 * deserialize, and load() falls back to an empty list.
                 */
                private const val serialVersionUID = 324897349L
            }
        }
    }

    /**
     * Forwards results to the wrapped listener unchanged. isVoid and marketPid are read by
     * purchase (quantity rule) and onPurchaseFinish (cancel event), and refundIndex holds the
     * value given to voidPurchase.
     */
    class InnerPurchaseListener(val listener: IAPV4.IAPV4PurchaseListener) : IAPV4.IAPV4PurchaseListener {
        var isVoid = false
        var refundIndex = 0
        var marketPid:String = ""
        override fun onIAPV4Purchase(result: ResultAPI, iapV4Receipt: IAPV4.IAPV4Receipt?) {
            listener.onIAPV4Purchase(result, iapV4Receipt)
        }
    }

    /**
     * Forwards restore results unchanged. isVoid marks restores started through voidRestore.
     */
    class InnerRestoreListener(val listener: IAPV4.IAPV4RestoreListener) : IAPV4.IAPV4RestoreListener {
        var isVoid = false
        override fun onIAPV4Restore(result: ResultAPI, iapv4ReceiptList: ArrayList<IAPV4.IAPV4Receipt>?) {
            listener.onIAPV4Restore(result, iapv4ReceiptList)
        }
    }

    /**
     * Forwards finish results unchanged. isVoid marks calls started through voidTransactionFinish.
     */
    class InnerTransactionFinishListener(val listener: IAPV4.IAPV4TransactionFinishListener) : IAPV4.IAPV4TransactionFinishListener {
        var isVoid = false
        override fun onIAPV4TransactionFinish(result: ResultAPI, marketPid: String) {
            listener.onIAPV4TransactionFinish(result, marketPid)
        }
    }

}
