/*
 * Builds and sends the in-app purchase requests to the billing server and turns the server's
 * numeric results into ResultAPI values. Every request is first filled by setBasePostBody with the
 * API name, market, app, device and account fields, and each method then adds its own params. The
 * purchase, restorePurchase and finalizePurchase methods suspend and return the parsed protocol
 * object. The signature, product and market methods instead pass a main-looper Handler and the
 * caller's callback to closure objects that run when the request completes. sendAnalyticsRevenue
 * decides whether a purchase outcome counts as reported, and purchase uses that answer to decide
 * whether to queue a log of the raw request.
 */
package com.galvivo.iapv4

import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import com.galvivo.Analytics
import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.base.Android
import com.galvivo.core.Configuration
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.HiveKeys
import com.galvivo.core.configuration.HiveZoneType
import com.galvivo.core.put
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.iapv4.FinalizePurchase
import com.galvivo.protocol.iapv4.IapV4
import com.galvivo.protocol.iapv4.Market
import com.galvivo.protocol.iapv4.Product
import com.galvivo.protocol.iapv4.Purchase
import com.galvivo.protocol.iapv4.RestorePurchase
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONObject
import java.util.Random

internal object IapV4Network {

    /**
     * Sends one purchase-stage request, selected by requestCmd. When sendAnalyticsRevenue does not
     * accept the result code, it hands the raw request to IapV4LogSender, except for pre-purchase
     * requests.
     */
    suspend fun purchase(
        requestCmd: REQUEST_NETWORK_API,
        jsonObj: JSONObject?,
        iapV4Receipt: IAPV4.IAPV4Receipt? = null
    ): Purchase {

        val request = Protocol<Purchase>(IapV4NetworkPurchaseInlinedInvokeClosure)

        setBasePostBody(request, requestCmd)

        // Each key of the caller's JSON becomes a top-level param, set after the base fields.
        jsonObj?.let {
            for (key in it.keys()) {
                request.setParam(key, it.opt(key))
            }
        }

        val purchase = request.request()
        // A revenue event is built only for post-purchase with a receipt; otherwise it is null, so
        // sendAnalyticsRevenue still judges the code but sends no event.
        val analyticsRevenue = if (iapV4Receipt != null && requestCmd == REQUEST_NETWORK_API.REQUEST_POST_PURCHASE) {
            IapV4Impl.createAnalyticsRevenue(iapV4Receipt)
        } else null

        val sended = sendAnalyticsRevenue(purchase.response.iapV4Result, analyticsRevenue)
        // For example, a result of 1000503 makes sended true and nothing is queued, while a
        // purchase request returning 1000006 queues its URL and body; a pre-purchase failure is
        // never queued.
        if (!sended && requestCmd != REQUEST_NETWORK_API.REQUEST_PRE_PURCHASE) {
            // Failures while building the log entry are only logged, so the purchase object is
            // still returned.
            try {
                val url = purchase.coreRequest.url
                val body = String(purchase.coreRequest.body)
                IapV4LogSender.offer(url, body, analyticsRevenue)
            } catch (e: Exception) {
                LoggerImpl.w("[HiveIAPNetwork] $requestCmd Exception: $e")
            }
        }

        return purchase
    }

    /**
     * Restores purchases for the current account, with is_sandbox true whenever the configured
     * zone is not REAL, and returns the mapped result together with the raw response.
     */
    suspend fun restorePurchase(): Pair<ResultAPI, RestorePurchase.RestorePurchaseResponse> {
        val request = Protocol<RestorePurchase>(IapV4NetworkRestorePurchaseInlinedInvokeClosure)

        setBasePostBody(request, REQUEST_NETWORK_API.REQUEST_RESTORE_PURCHASE)
        request.setParam(HiveKeys.KEY_is_sandbox, Configuration.zone != HiveZoneType.REAL)

        val restorePurchase = request.request()
        val response = restorePurchase.response
        return Pair(toResultAPI(response), response)
    }

    suspend fun finalizePurchase(
        marketPid: String,
        orderId: String
    ): Pair<ResultAPI, FinalizePurchase.FinalizePurchaseResponse> {
        // runCatching discards any exception from put, so a receipt missing a key is sent instead
        // of the call throwing.
        val hiveIapReceipt = JSONObject().apply {
            runCatching {
                put(HiveKeys.KEY_market_pid, marketPid)
                put(HiveKeys.KEY_order_id, orderId)
            }
        }

        val request = Protocol<FinalizePurchase> {
            FinalizePurchase::class.java.getDeclaredConstructor().newInstance()
        }

        setBasePostBody(request, REQUEST_NETWORK_API.REQUEST_FINALIZE_PURCHASE)
        request.setParam(HiveKeys.KEY_hiveiap_receipt, hiveIapReceipt)
        request.setParam(HiveKeys.KEY_is_sandbox, Configuration.zone != HiveZoneType.REAL)
        val finalizePurchaseRequest = request.request()
        val response = finalizePurchaseRequest.response
        return Pair(toResultAPI(response), response)
    }

    /**
     * Sends a signature-type request with the caller's JSON keys added; the result reaches the
     * callback through IapV4NetworkSignatureClosure2.
     */
    fun signature(requestCmd: REQUEST_NETWORK_API, jsonObj: JSONObject?, callback: (String?) -> Unit) {
        val request = Protocol(IapV4NetworkSignatureInlinedInvokeClosure)

        val handler = Handler(Looper.getMainLooper())

        setBasePostBody(request, requestCmd)

        jsonObj?.let {
            for (key in it.keys()) {
                request.setParam(key, it.opt(key))
            }
        }

        request.request(IapV4NetworkSignatureClosure2(handler, callback))
    }

    /**
     * Requests product info for a pid type. The market product info is first compared against the
     * cache for this pidType, and the cached update date is sent as update_date only when one
     * exists.
     */
    internal fun product(pidType: String, marketProductInfo: JSONObject?, callback: (ResultAPI, Product, ArrayList<IAPV4.IAPV4Product>?) -> Unit) {

        val request = Protocol<Product>(IapV4NetworkProductInlinedInvokeClosure)

        val handler = Handler(Looper.getMainLooper())
        // Random id from 0 to 99998, used only to tag this request's log lines.
        val requestNetwork = Random().nextInt(99999)
        LoggerImpl.d("[HiveIAPNetwork] [$requestNetwork] internalRequestNetwork")

        val cachedSpec = IapV4NetworkCache.CachedSpec(pidType = pidType)
        IapV4NetworkCache.compareMarketProducts(cachedSpec, marketProductInfo)
        val cachedProductsUpdateDate = IapV4NetworkCache.getCachedProductUpdateDate(cachedSpec)

        setBasePostBody(request, REQUEST_NETWORK_API.REQUEST_PRODUCT)

        request.setParam(HiveKeys.KEY_market_pid_type, pidType)
        if (cachedProductsUpdateDate != null) request.setParam(HiveKeys.KEY_update_date, cachedProductsUpdateDate)

        marketProductInfo?.let {
            for (key in it.keys()) {
                request.setParam(key, it.opt(key))
            }
        }

        request.request(IapV4NetworkProductClosure2(cachedSpec, handler, callback))
    }

    /**
     * Does not send anything directly: the Play Store check runs first, and
     * IapV4NetworkMarketClosure receives its Boolean along with the unsent request, the handler
     * and the callback.
     */
    internal fun market(pidType: String, callback: (ResultAPI, Market, ArrayList<IapV4Impl.IAPV4Market>?, String?) -> Unit) {

        val request = Protocol<Market> {
            Market::class.java.getDeclaredConstructor().newInstance()
        }

        val handler = Handler(Looper.getMainLooper())
        val context = HiveCoreInitializer.initContext
        val requestNetwork = Random().nextInt(99999)

        checkGoogleService(context, IapV4NetworkMarketClosure(requestNetwork, pidType, request, handler, callback))
    }

    /**
     * Runs on a new thread, so the callback is invoked on that thread. It reports false when
     * com.android.vending is not installed; otherwise it reports
     * Android.isGooglePlayServicesAvailable.
     */
    private fun checkGoogleService(context: Context, callback: (Boolean) -> Unit) {
        LoggerImpl.i("[HiveIAPNetwork] checkGoogleService")
        Thread(Runnable {
            val pm = context.packageManager
            try {
                pm.getPackageInfo("com.android.vending", 0)
            } catch (e: PackageManager.NameNotFoundException) {
                LoggerImpl.w("[HiveIAPNetwork] CheckGoogleService, Device does not have package com.android.vending")
                callback(false)
                return@Runnable
            }
            val isGooglePlayServicesAvailable = Android.isGooglePlayServicesAvailable(context)
            LoggerImpl.i("[HiveIAPNetwork] CheckGoogleService, isGooglePlayServicesAvailable: $isGooglePlayServicesAvailable")
            callback(isGooglePlayServicesAvailable)
        }).start()
    }

    /**
     * Each value is the string sent as the api param for that request type.
     */
    enum class REQUEST_NETWORK_API(val value: String) {
        REQUEST_MARKET("market"),
        REQUEST_PRODUCT("product"),
        REQUEST_PRE_PURCHASE("pre-purchase"),
        REQUEST_PURCHASE("purchase"),
        REQUEST_POST_PURCHASE("post-purchase"),
        REQUEST_RESTORE_PURCHASE("restore_purchase"),
        REQUEST_FINALIZE_PURCHASE("finalize_purchase"),
        REQUEST_SIGNATURE("signature")
    }

    internal fun setBasePostBody(
        requestBase: Protocol<*>,
        requestCmd: REQUEST_NETWORK_API): Protocol<*> {

        LoggerImpl.d("[HiveIAPNetwork] basePostBody")

        val did = HiveLifecycle.account.did
        val account = HiveLifecycle.account

        requestBase.setParam(HiveKeys.KEY_api, requestCmd.value)
        // A selectedMarket of 0 is sent as JSON null rather than as the number 0.
        requestBase.setParam(HiveKeys.KEY_market_id, if (IapV4Impl.selectedMarket == 0) JSONObject.NULL else IapV4Impl.selectedMarket)
        requestBase.setParam(HiveKeys.KEY_appid, Configuration.appId)
        requestBase.setParam(HiveKeys.KEY_appversion, Android.appVersion)
        requestBase.setParam(HiveKeys.KEY_app_version_display, Android.appVersion)
        requestBase.setParam(HiveKeys.KEY_did, did)
        requestBase.setParam(HiveKeys.KEY_country, Android.getCountry())
        requestBase.setParam(HiveKeys.KEY_vid_type, account.vidType)
        requestBase.setParam(HiveKeys.KEY_vid, account.vid)
        // fall back to the uid when no vid is available
        if (account.vid.isNullOrBlank() && !account.uid.isNullOrBlank()) {
            requestBase.setParam(HiveKeys.KEY_vid, account.uid)
        }
        requestBase.setParam(HiveKeys.KEY_uid, account.uid)
        requestBase.setParam(HiveKeys.KEY_vid_sessionkey, account.vidSession)
        requestBase.setParam(HiveKeys.KEY_uid_sessionkey, account.uidSession)
        requestBase.setParam(HiveKeys.KEY_device_model, Android.deviceModel)
        requestBase.setParam(HiveKeys.KEY_os_version, Android.getOSVersion())
        requestBase.setParam(HiveKeys.KEY_os_api_level, Android.getOSVersionCode())
        requestBase.setParam(HiveKeys.KEY_api_ver, 2)

        // The OAuth token is attached only when the account has one; otherwise the request goes
        // without it.
        account.oauthToken?.let {
            requestBase.setOauthToken(it)
        }

        return requestBase
    }

    /**
     * Returns true for 0, 1000503 and 1000512, and false for every other code. A revenue event is
     * sent only on 0 and only when analyticsRevenue is non-null.
     */
    internal fun sendAnalyticsRevenue(iapV4Result: Int, analyticsRevenue: Analytics.AnalyticsRevenue?): Boolean {
        var ret = false
        LoggerImpl.dL("[HiveIAPNetwork] sendAnalyticsRevenue - iapV4Result: $iapV4Result, analyticsRevenue: $analyticsRevenue")
        LoggerImpl.dR("[HiveIAPNetwork] sendAnalyticsRevenue - iapV4Result: $iapV4Result, analyticsRevenue: ")
        when (iapV4Result) {
            // success
            0 -> {
                ret = true
                analyticsRevenue?.let {
                    AnalyticsImpl.sendRevenueEvent(it)
                }
            }

            // do not send log
            1000503 -> {
                ret = true
            }

            1000512 -> {
                ret = true
            }

            else -> {
                ret = false
            }
        }

        return ret
    }


    /**
     * Maps a server response to a ResultAPI: 0 and 1000537 become Success. -1 becomes
     * IAPV4NetworkError (-5), with the HTTP status in the message. Every other code becomes
     * IAPV4ServerResponseError (-8); for example, 1000006 with message "fail" yields
     * "fail(1000006)".
     */
    internal fun toResultAPI(response: IapV4.IapV4Response): ResultAPI {
        val result: ResultAPI

        when (response.iapV4Result) {
            // success
            0 -> {
                result = ResultAPI(0, ResultAPI.Code.Success, "${response.iapV4ResultMsg}(${response.iapV4Result})")
            }

            // success
            1000537 -> {
                result = ResultAPI(0, ResultAPI.Code.Success, "${response.iapV4ResultMsg}(${response.iapV4Result})")
            }

            1000802 -> {
                result = ResultAPI(-8, ResultAPI.Code.IAPV4ServerResponseError, "${response.iapV4ResultMsg}(${response.iapV4Result})")
            }

            // error
            -1 -> {
                result = ResultAPI(-5, ResultAPI.Code.IAPV4NetworkError, "${response.result.message}(HttpStatus:${response.httpStatusCode})")
            }

            1000006 -> {
                result = ResultAPI(-8, ResultAPI.Code.IAPV4ServerResponseError, "${response.iapV4ResultMsg}(${response.iapV4Result})")

            }

            else -> {
                result = ResultAPI(-8, ResultAPI.Code.IAPV4ServerResponseError, "${response.iapV4ResultMsg}(${response.iapV4Result})")
            }
        }

        return result
    }
}
