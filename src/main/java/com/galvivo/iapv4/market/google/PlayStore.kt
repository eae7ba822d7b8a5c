package com.galvivo.iapv4.market.google

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.galvivo.HiveActivity
import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.core.Configuration
import com.galvivo.iapv4.BaseMarketAPI
import com.galvivo.iapv4.IapV4Impl
import com.galvivo.iapv4.IapV4Module
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.interfaces.iapv4.market.MarketGoogle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The Google Play market: IapV4Impl's market calls carried out with Play Billing through
 * PlayStoreHelper; each purchase Play reports paid becomes a PlayStoreReceipt.
 */
internal object PlayStore : BaseMarketAPI(), MarketGoogle, IapV4Module {
    override val marketModuleInstance: BaseMarketAPI get() = this

    private var helper: PlayStoreHelper? = null
    private val productDetails = HashMap<String, ProductDetails>()
    private val marketId = IAPV4.IAPV4Type.GOOGLE_PLAYSTORE.value

    private fun post(block: () -> Unit) = Handler(Looper.getMainLooper()).post(block)

    private fun notConnected() = ResultAPI(-8, ResultAPI.Code.IAPV4NeedMarketConnect, "[HiveIAP] PlayStore is not connected")

    override fun marketConnect(listener: IAPV4.IAPV4MarketInfoListener) {
        val activity = runCatching { HiveActivity.getRecentActivity() }.getOrNull()
        if (activity == null) {
            listener.onIAPV4MarketInfo(ResultAPI(-5, ResultAPI.Code.IAPV4FailMarketConnect, "[HiveIAP] PlayStore needs the game's activity"), null)
            return
        }
        val connecting = helper?.takeIf { it.activity === activity } ?: PlayStoreHelper(activity, interworkIapUpdatedListener).also {
            helper?.onDestroy()
            helper = it
        }
        CoroutineScope(Dispatchers.IO).launch {
            isInitialized = connecting.awaitStartConnection()
            LoggerImpl.i("[HiveIAP] PlayStore marketConnect: $isInitialized")
            if (isInitialized) {
                listener.onIAPV4MarketInfo(ResultAPI(), arrayListOf(IAPV4.IAPV4Type.GOOGLE_PLAYSTORE))
            } else {
                listener.onIAPV4MarketInfo(ResultAPI(-5, ResultAPI.Code.IAPV4FailMarketConnect, "[HiveIAP] PlayStore connection failed"), null)
            }
        }
    }

    override fun getProductInfo(listener: IAPV4.IAPV4ProductInfoListener) =
        queryProducts(market.marketPidList, false, listener)

    override fun getSubscriptionProductInfo(listener: IAPV4.IAPV4ProductInfoListener) =
        queryProducts(market.marketSubscriptionPidList, true, listener)

    private fun queryProducts(marketPidList: ArrayList<String>, subscription: Boolean, listener: IAPV4.IAPV4ProductInfoListener) {
        val helper = helper ?: run {
            post { listener.onIAPV4ProductInfo(notConnected(), null, 0) }
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            val details = if (subscription) helper.awaitQuerySubsProductDetails(marketPidList)
            else helper.awaitQueryConsumableProductDetails(marketPidList)
            if (details == null) {
                post { listener.onIAPV4ProductInfo(ResultAPI(-5, ResultAPI.Code.IAPV4FailMarketConnect, "[HiveIAP] PlayStore product query failed"), null, 0) }
                return@launch
            }
            details.forEach { productDetails[it.productId] = it }
            val products = ArrayList(details.map { PlayStoreProduct(it) })
            if (subscription) internalSubscriptionProductInfo("PlayStore", products, listener)
            else internalProductInfo("PlayStore", products, listener)
        }
    }

    override fun purchase(marketPid: String, iapPayload: String?, quantity: Int, listener: IAPV4.IAPV4PurchaseListener) =
        purchaseFlow(marketPid, iapPayload, null, null, listener)

    override fun purchaseSubscription(param: IAPV4.IAPV4PurchaseParam, listener: IAPV4.IAPV4PurchaseListener) =
        purchaseFlow(param.marketPid, param.iapPayload, param.offerToken, param.oldMarketPid, listener)

    private fun purchaseFlow(marketPid: String, iapPayload: String?, offerToken: String?, oldMarketPid: String?, listener: IAPV4.IAPV4PurchaseListener) {
        val helper = helper ?: return IapV4Impl.onPurchaseFinish(notConnected(), null, listener)
        val details = productDetails[marketPid]
            ?: return IapV4Impl.onPurchaseFinish(ResultAPI(-1, ResultAPI.Code.IAPV4ProductNotExist, "[HiveIAP] PlayStore does not list $marketPid"), null, listener)
        CoroutineScope(Dispatchers.IO).launch {
            val oldPurchase = oldMarketPid?.let { old ->
                helper.queryPurchasesAsync(BillingClient.ProductType.SUBS).second?.find { it.products.firstOrNull() == old }
            }
            val activity: Activity = runCatching { HiveActivity.getRecentActivity() }.getOrDefault(helper.activity)
            helper.purchaseFlow(activity, details, offerToken, oldPurchase, IapV4Impl.getAccountUuid()) { billingResult, purchase ->
                onPurchaseFlow(billingResult, purchase, marketPid, iapPayload, listener)
            }
        }
    }

    private fun onPurchaseFlow(billingResult: BillingResult, purchase: Purchase?, marketPid: String, iapPayload: String?, listener: IAPV4.IAPV4PurchaseListener) {
        LoggerImpl.d("[HiveIAP] PlayStore purchase: ${billingResult.responseCode}, $purchase")
        val receipt = purchase?.takeIf { billingResult.responseCode == BillingClient.BillingResponseCode.OK }?.let { receiptOf(it, iapPayload, false) }
        if (receipt != null) {
            IapV4Impl.TransactionInfo.add(IapV4Impl.TransactionInfo.Transaction(marketId, marketPid).also {
                it.serverId = Configuration.serverId
                it.iapPayload = iapPayload
                it.purchaseVid = receipt.account.accountId
                it.receipt = receipt.purchaseData
                it.signature = receipt.signature
            })
            IapV4Impl.onPurchaseFinish(ResultAPI(), receipt, listener)
            return
        }
        val message = "[HiveIAP] PlayStore purchase not paid(${billingResult.responseCode}): ${billingResult.debugMessage}"
        val result = when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.USER_CANCELED -> ResultAPI(-6, ResultAPI.Code.IAPV4CancelPayment, message)
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> ResultAPI(-10, ResultAPI.Code.IAPV4NeedRestore, message)
            else -> ResultAPI(-8, ResultAPI.Code.IAPV4ResponseError, message)
        }
        IapV4Impl.onPurchaseFinish(result, null, listener)
    }

    /** the receipt of a paid purchase of a product both Play and the IAP server list; null otherwise */
    private fun receiptOf(purchase: Purchase, iapPayload: String?, isRestore: Boolean): PlayStoreReceipt? {
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) return null
        val marketPid = purchase.products.firstOrNull() ?: return null
        val details = productDetails[marketPid] ?: return null
        val product = getProductInfo(marketPid) ?: return null
        return PlayStoreReceipt(product, PlayStoreProduct(details), purchase, iapPayload, isRestore)
    }

    override fun restore(listener: IAPV4.IAPV4RestoreListener) = restore(BillingClient.ProductType.INAPP, listener)

    override fun restoreSubscription(listener: IAPV4.IAPV4RestoreListener) = restore(BillingClient.ProductType.SUBS, listener)

    private fun restore(productType: String, listener: IAPV4.IAPV4RestoreListener) {
        val helper = helper ?: return IapV4Impl.onRestoreFinish(notConnected(), null, listener)
        CoroutineScope(Dispatchers.IO).launch {
            val (billingResult, purchases) = helper.queryPurchasesAsync(productType)
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                val message = "[HiveIAP] PlayStore restore failed(${billingResult.responseCode}): ${billingResult.debugMessage}"
                IapV4Impl.onRestoreFinish(ResultAPI(-8, ResultAPI.Code.IAPV4ResponseError, message), null, listener)
                return@launch
            }
            val receipts = ArrayList<IAPV4.IAPV4Receipt>(purchases.orEmpty().mapNotNull { purchase ->
                val iapPayload = purchase.products.firstOrNull()?.let { IapV4Impl.TransactionInfo.get(marketId, it)?.iapPayload }
                receiptOf(purchase, iapPayload, true)
            })
            IapV4Impl.onRestoreFinish(ResultAPI(), receipts, listener)
        }
    }

    /** consumes a product, acknowledges a subscription */
    override fun transactionFinish(marketPid: String, listener: IAPV4.IAPV4TransactionFinishListener) {
        val helper = helper ?: return IapV4Impl.onTransactionFinish(notConnected(), marketPid, null, listener)
        CoroutineScope(Dispatchers.IO).launch {
            val isSubscription = subscriptionProductList?.containsKey(marketPid) == true
            val (billingResult, purchase) = if (isSubscription) helper.awaitAcknowledgePurchase(marketPid)
            else helper.awaitConsumePurchase(marketPid)
            val code = billingResult.responseCode
            val iapPayload = IapV4Impl.TransactionInfo.get(marketId, marketPid)?.iapPayload
            if (code == BillingClient.BillingResponseCode.OK || code == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                IapV4Impl.TransactionInfo.remove(marketId, marketPid)
            }
            if (code == BillingClient.BillingResponseCode.OK && purchase != null) {
                IapV4Impl.onTransactionFinish(ResultAPI(), marketPid, receiptOf(purchase, iapPayload, false), listener)
            } else {
                val message = "[HiveIAP] PlayStore transactionFinish failed($code): ${billingResult.debugMessage}"
                IapV4Impl.onTransactionFinish(ResultAPI(-8, ResultAPI.Code.IAPV4ResponseError, message), marketPid, null, listener)
            }
        }
    }

    override fun showInAppMessages(categoryId: Int, listener: ((resultCode: Int) -> Unit)?) {
        helper?.showInAppMessages(categoryId, listener) ?: super.showInAppMessages(categoryId, listener)
    }

    override fun onResume(activity: Activity) {
        helper?.onResume()
    }

    override fun onPause(activity: Activity) {
        helper?.onPause()
    }

    override fun onDestroy(activity: Activity) {
        super.onDestroy(activity)
        helper?.onDestroy()
        helper = null
    }

    override fun getVersionInfo(): Map<String, String> = emptyMap()
}
