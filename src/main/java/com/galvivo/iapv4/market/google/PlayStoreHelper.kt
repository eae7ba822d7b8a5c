/*
 * Wraps the Google Play Billing client for one Activity and turns its callback APIs into suspend
 * functions with suspendCancellableCoroutine. A single BillingClient is built lazily, cached, and
 * rebuilt once it is closed or disconnected; the query, purchase-flow and find paths check isReady
 * and isConnected first and call awaitStartConnection when either fails. purchaseFlow stores a
 * PurchaseFlowListener before launching the Play UI, and the client's purchases-updated listener
 * hands the first purchase to it and clears it, or calls iapUpdatedListener when no flow is
 * pending. onResume and onPause add a 5-second timeout for a flow whose result never arrives.
 * Consume and acknowledge first locate the owned purchase by product id through awaitFindPurchase,
 * which calls queryPurchasesAsync.
 */
package com.galvivo.iapv4.market.google

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.InAppMessageParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.galvivo.logger.LoggerImpl
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * The activity is used to build the BillingClient and to show in-app messages; iapUpdatedListener
 * is called for every purchases-updated callback that arrives while no purchase flow is pending.
 */
class PlayStoreHelper(
    internal val activity: Activity,
    internal val iapUpdatedListener: () -> Unit
) {

    /**
     * Nullable so it can be dropped by getBillingClient, awaitStartConnection or onDestroy; the
     * next getBillingClient call then builds a new client.
     */
    private var billingClient : BillingClient? = null
    /**
     * Every CoroutineScope(ioDispatcher) shares this one SupervisorJob, so all launched coroutines
     * are its children and a failing child does not cancel the others.
     */
    private val ioDispatcher = Dispatchers.IO + SupervisorJob()
    internal val mainDispatcher = Dispatchers.Main

    /**
     * Set by onPause and cleared by onResume; the delayed timeout check in onResume reads it when
     * it runs.
     */
    private var isPause = false
    /**
     * Only awaitStartConnection writes this flag; callers treat the client as usable only when
     * both this flag and BillingClient.isReady are true.
     */
    internal var isConnected = false
    /**
     * Non-null only while a flow started by purchaseFlow waits for its result; cleared by the
     * update listener, by the onResume timeout, or when launchBillingFlow fails.
     */
    internal var purchaseListener : PurchaseFlowListener? = null


    /**
     * If a purchase flow is pending when the activity resumes, a check is posted 5000 ms later on
     * the main looper; if no pause happened in between and no result arrived, the caller gets an
     * ERROR result and the flow is cleared.
     */
    fun onResume() {
        isPause = false

        purchaseListener?.let {
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    // A pause within the 5 seconds skips this check; the next onResume posts a new
                    // one.
                    if(!isPause) {
                        // Read again because the update listener may have delivered the result and
                        // cleared the field during the delay.
                        purchaseListener?.let { listener ->
                            val result = BillingResult.newBuilder()
                                .setResponseCode(BillingClient.BillingResponseCode.ERROR)
                                .setDebugMessage("PlayStoreHelper onResume purchase failed, timeout")
                                .build()

                            LoggerImpl.w("[HiveIAP] PlayStoreHelper onResume purchase failed, timeout")
                            listener.outerListener.invoke(result, null)

                            // After this, a late purchase update finds no pending flow and goes to
                            // iapUpdatedListener instead.
                            purchaseListener = null
                        }
                    }
                },
                5000L
            )
        }
    }

    fun onPause() {
        isPause = true
    }

    /**
     * Runs on the main dispatcher; nulling the field means any later getBillingClient call builds
     * a fresh client.
     */
    fun onDestroy() {
        CoroutineScope(mainDispatcher).launch {
            billingClient?.endConnection()
            billingClient = null
        }
    }

    /**
     *  billingClient 생성!
     */
    internal fun getBillingClient(): BillingClient {
        // A closed or disconnected client is discarded here so the builder below makes a new one.
        if (billingClient?.connectionState == BillingClient.ConnectionState.CLOSED
            || billingClient?.connectionState == BillingClient.ConnectionState.DISCONNECTED
        ) {
            billingClient = null
        }

        // The new client accepts pending purchases for one-time products, and also() caches it so
        // later calls reuse the same instance.
        return billingClient ?: BillingClient.newBuilder(activity)
            .enablePendingPurchases(
                PendingPurchasesParams.newBuilder()
                    .enableOneTimeProducts()
                    .build()
            )
            .setListener { billingResult, purchases ->
                CoroutineScope(ioDispatcher).launch {
                    // A running purchase flow gets the result, otherwise the update is reported
                    val listener = purchaseListener
                    // Only the first purchase in the list is passed on; a null list gives null.
                    if (listener != null) {
                        listener.outerListener.invoke(billingResult, purchases?.firstOrNull())
                        // Cleared after delivery so the onResume timeout cannot report a second
                        // result for the same flow.
                        purchaseListener = null
                    } else {
                        iapUpdatedListener()
                    }
                }
            }.build().also { billingClient = it }
    }

    /**
     * 구글 마켓 연결
     * 콜백 스레드 : mainDispatcher
     */
    suspend fun awaitStartConnection(): Boolean = suspendCancellableCoroutine { continuation ->
        LoggerImpl.i("[HiveIAP] PlayStoreHelper awaitStartConnection")
        // startConnection is called on the main dispatcher; the isActive checks let only the first
        // of the two callbacks resume the caller.
        CoroutineScope(mainDispatcher).launch {
            runCatching {
                getBillingClient().startConnection(object : BillingClientStateListener {
                    override fun onBillingSetupFinished(billingResult: BillingResult) {
                        // Any response code other than OK counts as not connected, and the caller
                        // gets false.
                        isConnected = billingResult.responseCode == BillingClient.BillingResponseCode.OK
                        if (continuation.isActive)
                            continuation.resume(isConnected)
                    }

                    // A disconnect after setup has finished only resets isConnected, because the
                    // continuation has already been resumed.
                    override fun onBillingServiceDisconnected() {
                        isConnected = false
                        if (continuation.isActive)
                            continuation.resume(false)
                    }
                })
            }.onFailure {
                // If building or starting the client throws, the client is ended and dropped so
                // the next call starts from a new instance, and the caller gets false.
                LoggerImpl.e("[HiveIAP] PlayStoreHelper connecting exception : $it")
                isConnected = false
                billingClient?.endConnection()
                billingClient = null
                if (continuation.isActive)
                    continuation.resume(false)
            }
        }
    }

    /**
     * 일반 아이템 조회
     */
    suspend fun awaitQueryConsumableProductDetails(productList: ArrayList<String>): List<ProductDetails>? {
        return queryProductDetailsAsync(productList, BillingClient.ProductType.INAPP)
    }
    /**
     * 구독 아이템 조회
     */
    suspend fun awaitQuerySubsProductDetails(productList: ArrayList<String>): List<ProductDetails>? {
        return queryProductDetailsAsync(productList, BillingClient.ProductType.SUBS)
    }

    /**
     * 구글 마켓 상품 조회
     */
    private suspend fun queryProductDetailsAsync(productList: ArrayList<String>, productType: String) : List<ProductDetails>? {
        LoggerImpl.i("[HiveIAP] PlayStoreHelper queryProductDetailsAsync ProductType: ($productType)")
        // A reconnect is tried when either check fails; a failed reconnect returns null rather
        // than an empty list.
        if (!getBillingClient().isReady || !isConnected) {
            if (!awaitStartConnection()) {
                LoggerImpl.e("[HiveIAP] PlayStoreHelper queryProductDetailsAsync reconnect failed")
                return null                                                                     // MARK :: 재연결 실패
            }
        }

        return suspendCancellableCoroutine { continuation ->
            val productDetailsList: MutableList<QueryProductDetailsParams.Product> = arrayListOf()
            // Each id becomes one Product entry of the same type, so one call queries only INAPP
            // or only SUBS items.
            productList.forEach { productId ->
                productDetailsList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(productType)
                        .build()
                )
            }
            val params = QueryProductDetailsParams.newBuilder().setProductList(productDetailsList).build()

            runCatching {
                // The BillingResult is discarded; the caller gets exactly the list the callback
                // passes.
                getBillingClient().queryProductDetailsAsync(params) { _, detailsList ->
                    if (continuation.isActive)
                        continuation.resume(detailsList)
                }
            }.onFailure {
                LoggerImpl.e("[HiveIAP] PlayStoreHelper queryProductDetailsAsync exception: $it")
                // An exception while querying resumes with null, the same value as a failed
                // reconnect.
                if (continuation.isActive)
                    continuation.resume(null)
            }
        }
    }

    /**
     * The listener gets SERVICE_UNAVAILABLE if the reconnect fails, the launch result if
     * launchBillingFlow is not OK, and otherwise the later result from the update listener or from
     * the onResume timeout.
     */
    fun purchaseFlow(
        activity: Activity,
        productDetails: ProductDetails,
        offerToken: String?,
        oldPurchase: Purchase?,
        obfuscatedAccountId: String?,
        listener: (BillingResult, Purchase?) -> Unit
    ) {
        LoggerImpl.iL("[HiveIAP] PlayStoreHelper purchaseFlow: $productDetails\n" +
                "    offerToken: $offerToken\n" +
                "    oldPurchase: $oldPurchase")
        LoggerImpl.iR("[HiveIAP] PlayStoreHelper purchaseFlow")

        CoroutineScope(ioDispatcher).launch {
            if (!getBillingClient().isReady || !isConnected) {
                if (!awaitStartConnection()) {
                    LoggerImpl.e("[HiveIAP] PlayStoreHelper purchaseFlow reconnect failed")
                    val result = BillingResult.newBuilder()
                        .setResponseCode(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE)
                        .setDebugMessage("PlayStoreHelper purchaseFlow reconnect failed")
                        .build()
                    listener(result, null)
                    return@launch                                                                     // MARK :: 재연결 실패
                }
            }

            // Step 1 - Set product info
            val flowParamsBuilder = BillingFlowParams.newBuilder()
            val prodDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder().apply {
                setProductDetails(productDetails)
                productDetails.productType?.run {
                    if (this == BillingClient.ProductType.SUBS) {
                        // A non-blank offerToken is used as given; otherwise the first
                        // subscription offer's token, or an empty string when there are no offers.
                        // Example: offerToken "" with offers [A, B] uses A's token.
                        setOfferToken(if (offerToken.isNullOrBlank()) productDetails.subscriptionOfferDetails?.get(0)?.offerToken?:"" else offerToken)
                    }
                }
            }

            // Step 2 - Set personalized offer
            productDetails.productType?.run {
                if (this == BillingClient.ProductType.SUBS) {
                    // Every subscription purchase is marked as personalized; in-app products are
                    // not.
                    flowParamsBuilder.setIsOfferPersonalized(true)
                }
            }

            flowParamsBuilder.setProductDetailsParamsList(listOf(prodDetailsParamsBuilder.build()))

            // Step 3 - set old purchase info
            oldPurchase?.run {
                // A given oldPurchase turns this into a subscription replacement of that token
                // with WITH_TIME_PRORATION.
                flowParamsBuilder.setSubscriptionUpdateParams(
                    BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                        .setOldPurchaseToken(purchaseToken)
                        .setSubscriptionReplacementMode(BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.WITH_TIME_PRORATION)
                        .build()
                )
            }

            obfuscatedAccountId?.let {
                flowParamsBuilder.setObfuscatedAccountId(it)
            }

            // Step 4 - launch billing
            val flowParams = flowParamsBuilder.build()
            // The listener is stored before launchBillingFlow so that the update listener finds it
            // when the result comes in; the launch runs on the main dispatcher.
            withContext(mainDispatcher) {
                purchaseListener = PurchaseFlowListener(productDetails, obfuscatedAccountId, listener)
                val result = getBillingClient().launchBillingFlow(activity, flowParams)
                // A failed launch clears the pending flow and reports right away, because no
                // update will follow.
                if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                    purchaseListener = null
                    listener(result, null)
                }
            }
        }
    }

    /**
     * 소비형이나 구독 정보 검색.
     */
    suspend fun queryPurchasesAsync(productType: String) : Pair<BillingResult, List<Purchase>?> {
        // Returns the BillingResult together with the purchase list; a failed reconnect gives
        // SERVICE_UNAVAILABLE with a null list.
        LoggerImpl.i("[HiveIAP] PlayStoreHelper queryPurchasesAsync")
        if (!getBillingClient().isReady || !isConnected) {
            if (!awaitStartConnection()) {
                LoggerImpl.e("[HiveIAP] PlayStoreHelper queryPurchasesAsync reconnect failed")
                val result = BillingResult.newBuilder()
                    .setResponseCode(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE)
                    .setDebugMessage("PlayStoreHelper queryPurchasesAsync reconnect failed")
                    .build()
                return Pair(result, null)                                                                     // MARK :: 재연결 실패
            }
        }

        // Unlike the product query, there is no runCatching here, so an exception reaches the
        // caller; awaitFindPurchase catches it.
        return suspendCancellableCoroutine { continuation ->
            getBillingClient().queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(productType).build()
            ) { billingResult, purchases ->
                if (continuation.isActive)
                    continuation.resume(Pair(billingResult, purchases))
            }
        }
    }

    /**
     * Finds the owned INAPP purchase for productId and consumes its token; the result is paired
     * with that purchase, or ITEM_NOT_OWNED with null when nothing matches.
     */
    suspend fun awaitConsumePurchase(productId: String) : Pair<BillingResult, Purchase?> {
        return suspendCancellableCoroutine { continuation ->
            LoggerImpl.i("[HiveIAP] PlayStoreHelper awaitConsumePurchase: $productId")
            CoroutineScope(ioDispatcher).launch {
                awaitFindPurchase(productId, BillingClient.ProductType.INAPP)?.let {
                    val consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(it.purchaseToken)
                        .build()
                    getBillingClient().consumeAsync(consumeParams) { billingResult, _ ->
                        if (continuation.isActive)
                            continuation.resume(Pair(billingResult, it))
                    }
                } ?: run {
                    val result = BillingResult.newBuilder()
                        .setResponseCode(BillingClient.BillingResponseCode.ITEM_NOT_OWNED)
                        .setDebugMessage("PlayStoreHelper awaitConsumePurchase item not owned: $productId")
                        .build()
                    if (continuation.isActive)
                        continuation.resume(Pair(result, null))
                }
            }
        }
    }

    /**
     * Same steps as awaitConsumePurchase, but it searches SUBS purchases and acknowledges the
     * token instead of consuming it.
     */
    suspend fun awaitAcknowledgePurchase(productId: String) : Pair<BillingResult, Purchase?> {
        return suspendCancellableCoroutine { continuation ->
            LoggerImpl.i("[HiveIAP] PlayStoreHelper awaitAcknowledgePurchase: $productId")
            CoroutineScope(ioDispatcher).launch {
                awaitFindPurchase(productId, BillingClient.ProductType.SUBS)?.let {
                    val acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(it.purchaseToken)
                        .build()
                    getBillingClient().acknowledgePurchase(acknowledgeParams) { billingResult ->
                        if (continuation.isActive)
                            continuation.resume(Pair(billingResult, it))
                    }
                } ?: run {
                    val result = BillingResult.newBuilder()
                        .setResponseCode(BillingClient.BillingResponseCode.ITEM_NOT_OWNED)
                        .setDebugMessage("PlayStoreHelper awaitAcknowledgePurchase item not owned: $productId")
                        .build()
                    if (continuation.isActive)
                        continuation.resume(Pair(result, null))
                }
            }
        }
    }

    /**
     *  단건, 구독권을 확인
     */
    private suspend fun awaitFindPurchase(productId: String, productType: String) : Purchase? {
        // Resumes with the first purchase whose first product id equals productId, and with null
        // on no match, a failed reconnect or an exception.
        return suspendCancellableCoroutine { continuation ->
            LoggerImpl.d("[HiveIAP] PlayStoreHelper awaitFindPurchase: $productId")
            CoroutineScope(ioDispatcher).launch {
                if (!getBillingClient().isReady || !isConnected) {
                    if (!awaitStartConnection()) {
                        LoggerImpl.e("[HiveIAP] PlayStoreHelper findPurchase reconnect failed")
                        if (continuation.isActive)
                            continuation.resume(null)
                        return@launch                                                                     // MARK :: 재연결 실패
                    }
                }

                runCatching {
                    // Only products[0] is compared, so a purchase covering several products
                    // matches only by its first one.
                    queryPurchasesAsync(productType).second?.find { productId == it?.products?.get(0) }?.let {
                        LoggerImpl.d("[HiveIAP] PlayStoreHelper awaitFindPurchase find on queryPurchasesAsync: $productId")
                        if (continuation.isActive)
                            continuation.resume(it)
                        // Leaving the coroutine here stops the null resume below from also
                        // running.
                        return@launch
                    }
                    if (continuation.isActive)
                        continuation.resume(null)
                }.onFailure {
                    LoggerImpl.w(
                        "[HiveIAP] PlayStoreHelper awaitFindPurchase queryPurchasesAsync exception: $it"
                    )
                    if (continuation.isActive)
                        continuation.resume(null)
                }
            }
        }
    }

    fun showInAppMessages(
        categoryId: Int,
        listener: ((Int) -> Unit)? = null
    ) {
        // The name is used only in the log line: 2 prints TRANSACTIONAL, 3 prints PROMOTIONAL, and
        // any other id prints as its number, while the raw id is what gets sent to Play.
        val categoryName = when (categoryId) {
            2 -> "TRANSACTIONAL"
            3 -> "PROMOTIONAL"
            else -> categoryId.toString()
        }
        LoggerImpl.d(
            "[HiveIAP] PlayStoreHelper showInAppMessages($categoryName)"
        )
        CoroutineScope(mainDispatcher).launch {
            val params = InAppMessageParams.newBuilder()
                .addInAppMessageCategoryToShow(categoryId)
                .build()
            // Runs on the main dispatcher; the optional listener gets only the response code of
            // the in-app message result.
            getBillingClient().showInAppMessages(activity, params) { inAppMessageResult ->
                listener?.invoke(inAppMessageResult.responseCode)
            }
        }
    }

    class PurchaseFlowListener (
        val productDetail : ProductDetails,
        val obfuscatedAccountId: String?,
        val outerListener : (BillingResult, Purchase?) -> Unit
    )
}
