package com.galvivo.module.interfaces

import com.galvivo.IAPV4
import com.galvivo.module.HiveModule

/**
 * The in-app purchase module (iapv4.IapV4Impl), found by the IAPV4 facade.
 */
interface HiveIapV4 : HiveModule {
    fun marketConnect(listener: IAPV4.IAPV4MarketInfoListener)
    fun getProductInfo(listener: IAPV4.IAPV4ProductInfoListener)
    fun getSubscriptionProductInfo(listener: IAPV4.IAPV4ProductInfoListener)
    fun getMarketProductInfo(marketPidList: ArrayList<String>?, listener: IAPV4.IAPV4ProductInfoListener)
    fun purchase(marketPid: String, iapPayload: String?, quantity: Int, listener: IAPV4.IAPV4PurchaseListener)
    fun purchaseSubscription(param: IAPV4.IAPV4PurchaseParam, listener: IAPV4.IAPV4PurchaseListener)
    fun voidPurchase(marketPid: String, iapPayload: String?, quantity: Int, refundIndex: Int, listener: IAPV4.IAPV4PurchaseListener)
    fun restore(listener: IAPV4.IAPV4RestoreListener)
    fun restoreSubscription(listener: IAPV4.IAPV4RestoreListener)
    fun voidRestore(listener: IAPV4.IAPV4RestoreListener)
    fun transactionFinish(marketPid: String, listener: IAPV4.IAPV4TransactionFinishListener)
    fun voidTransactionFinish(marketPid: String, listener: IAPV4.IAPV4TransactionFinishListener)
    fun transactionMultiFinish(marketPidList: ArrayList<String>, listener: IAPV4.IAPV4TransactionMultiFinishListener)
    fun showMarketSelection(listener: IAPV4.IAPV4MarketInfoListener)
    fun getBalanceInfo(listener: IAPV4.IAPV4BalanceInfoListener)
    fun showCharge(listener: IAPV4.IAPV4BalanceInfoListener)
    fun checkPromotePurchase(listener: IAPV4.IAPV4CheckPromotePurchaseListener)
    fun setPromotePurchaseMarketPid(marketPID: String)
    fun getSelectedMarket(): IAPV4.IAPV4Type
    fun getAccountUuid(): String?
    fun getMarketSDKVersion(type: IAPV4.IAPV4Type, sdkType: String?): String
    fun showInAppMessages(categoryId: Int, listener: ((resultCode: Int) -> Unit)?)
}
