package com.galvivo

import com.galvivo.base.DataModel
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HiveIapV4
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONObject

/**
 * In-app purchase: market connection, product lists, purchases, restore and finishing of the
 * transactions, through the HiveIapV4 module (iapv4.IapV4Impl).
 */
object IAPV4 {

    @JvmStatic val TAG: String = IAPV4::class.java.simpleName

    private val iapV4: HiveIapV4? by lazy {
        HiveModuleManager.getHiveModule(HiveIapV4::class.java.name) as? HiveIapV4
    }

    private fun missing() = ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "HiveIapV4")

    @JvmStatic
    fun marketConnect(listener: IAPV4MarketInfoListener) {
        LoggerImpl.apiCalledLog(TAG, "")
        iapV4?.marketConnect(listener) ?: listener.onIAPV4MarketInfo(missing(), null)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun getProductInfo(listener: IAPV4ProductInfoListener) {
        LoggerImpl.apiCalledLog(TAG, "")
        iapV4?.getProductInfo(listener) ?: listener.onIAPV4ProductInfo(missing(), null, 0)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun getSubscriptionProductInfo(listener: IAPV4ProductInfoListener) {
        LoggerImpl.apiCalledLog(TAG, "")
        iapV4?.getSubscriptionProductInfo(listener) ?: listener.onIAPV4ProductInfo(missing(), null, 0)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun getMarketProductInfo(marketPidList: ArrayList<String>?, listener: IAPV4ProductInfoListener) {
        LoggerImpl.apiCalledLog(TAG, "marketPidList = $marketPidList")
        iapV4?.getMarketProductInfo(marketPidList, listener) ?: listener.onIAPV4ProductInfo(missing(), null, 0)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun purchase(marketPid: String, iapPayload: String?, quantity: Int, listener: IAPV4PurchaseListener) {
        LoggerImpl.apiCalledLog(TAG, "marketPid = $marketPid, quantity = $quantity")
        iapV4?.purchase(marketPid, iapPayload, quantity, listener) ?: listener.onIAPV4Purchase(missing(), null)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun purchaseSubscription(param: IAPV4PurchaseParam, listener: IAPV4PurchaseListener) {
        LoggerImpl.apiCalledLog(TAG, "param = $param")
        iapV4?.purchaseSubscription(param, listener) ?: listener.onIAPV4Purchase(missing(), null)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /** purchases the subscription [marketPid] in place of the one the user holds, [oldMarketPid] */
    @JvmStatic
    fun purchaseSubscriptionUpdate(marketPid: String, oldMarketPid: String?, iapPayload: String?, listener: IAPV4PurchaseListener) {
        purchaseSubscription(IAPV4PurchaseParam(marketPid, iapPayload, oldMarketPid), listener)
    }

    /** purchase of a refunded product again (repayment) */
    @JvmStatic
    fun voidPurchase(marketPid: String, iapPayload: String?, quantity: Int, refundIndex: Int, listener: IAPV4PurchaseListener) {
        LoggerImpl.apiCalledLog(TAG, "marketPid = $marketPid, refundIndex = $refundIndex")
        iapV4?.voidPurchase(marketPid, iapPayload, quantity, refundIndex, listener) ?: listener.onIAPV4Purchase(missing(), null)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun restore(listener: IAPV4RestoreListener) {
        LoggerImpl.apiCalledLog(TAG, "")
        iapV4?.restore(listener) ?: listener.onIAPV4Restore(missing(), null)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun restoreSubscription(listener: IAPV4RestoreListener) {
        LoggerImpl.apiCalledLog(TAG, "")
        iapV4?.restoreSubscription(listener) ?: listener.onIAPV4Restore(missing(), null)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun transactionFinish(marketPid: String, listener: IAPV4TransactionFinishListener) {
        LoggerImpl.apiCalledLog(TAG, "marketPid = $marketPid")
        iapV4?.transactionFinish(marketPid, listener) ?: listener.onIAPV4TransactionFinish(missing(), marketPid)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun transactionMultiFinish(marketPidList: ArrayList<String>, listener: IAPV4TransactionMultiFinishListener) {
        LoggerImpl.apiCalledLog(TAG, "marketPidList = $marketPidList")
        iapV4?.transactionMultiFinish(marketPidList, listener)
            ?: listener.onIAPV4TransactionMultiFinish(ArrayList(marketPidList.map { missing() }), marketPidList)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun showMarketSelection(listener: IAPV4MarketInfoListener) {
        LoggerImpl.apiCalledLog(TAG, "")
        iapV4?.showMarketSelection(listener) ?: listener.onIAPV4MarketInfo(missing(), null)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun getBalanceInfo(listener: IAPV4BalanceInfoListener) {
        LoggerImpl.apiCalledLog(TAG, "")
        iapV4?.getBalanceInfo(listener) ?: listener.onIAPV4Balance(missing(), 0)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun showCharge(listener: IAPV4BalanceInfoListener) {
        LoggerImpl.apiCalledLog(TAG, "")
        iapV4?.showCharge(listener) ?: listener.onIAPV4Balance(missing(), 0)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun checkPromotePurchase(listener: IAPV4CheckPromotePurchaseListener) {
        LoggerImpl.apiCalledLog(TAG, "")
        iapV4?.checkPromotePurchase(listener) ?: listener.onIAPV4CheckPromotePurchase(missing(), null)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun getSelectedMarket(): IAPV4Type {
        LoggerImpl.apiCalledLog(TAG, "")
        val market = iapV4?.getSelectedMarket() ?: IAPV4Type.NOT_SELECTED
        LoggerImpl.apiReturnLog(TAG, "return : $market")
        return market
    }

    @JvmStatic
    fun getAccountUuid(): String? {
        LoggerImpl.apiCalledLog(TAG, "")
        val accountUuid = iapV4?.getAccountUuid()
        LoggerImpl.apiReturnLog(TAG, "")
        return accountUuid
    }

    /** Google Play's in-app messages of [categoryId]; [listener] gets Play's response code */
    @JvmStatic
    fun showInAppMessages(categoryId: Int, listener: ((resultCode: Int) -> Unit)?) {
        LoggerImpl.apiCalledLog(TAG, "categoryId = $categoryId")
        iapV4?.showInAppMessages(categoryId, listener) ?: listener?.invoke(-13)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /** the markets; [value] is the market id the IAP server uses */
    enum class IAPV4Type(val value: Int, val displayName: String) {
        NOT_SELECTED(0, "Not selected"),
        GOOGLE_PLAYSTORE(2, "Google Play Store"),
        HIVE_LEBI(3, "Lebi"),
        ONESTORE(4, "ONE store"),
        AMAZON_APPSTORE(5, "Amazon Appstore"),
        SAMSUNG_GALAXYSTORE(6, "Samsung Galaxy Store"),
        HUAWEI_APPGALLERY(7, "Huawei AppGallery"),
        OPPO_APPMARKET(9, "OPPO App Market"),
        VIVO_APPSTORE(10, "vivo App Store"),
        XIAOMI_APPSTORE(12, "Xiaomi GetApps"),
        FACEBOOK_CLOUD_GAME(14, "Facebook Cloud Game"),
        HIVESTORE(15, "Hive Store");

        companion object {
            fun findValue(value: Int): IAPV4Type = values().firstOrNull { it.value == value } ?: NOT_SELECTED

            fun findDisplayName(value: Int): String? = values().firstOrNull { it.value == value }?.displayName
        }
    }

    /** a product as the IAP server describes it (an element of its product_list) */
    class IAPV4Product(json: String) : DataModel() {
        val marketPid: String
        val productType: String
        val currency: String
        val price: Double
        val displayPrice: String
        val originalPrice: Double
        val displayOriginalPrice: String
        val title: String
        val description: String
        var originalMarketJson: String = ""

        init {
            val product = JSONObject(json)
            marketPid = product.getString("market_pid")
            productType = product.optString("product_type")
            currency = product.optString("currency")
            price = product.optDouble("price", 0.0)
            displayPrice = product.optString("display_price")
            originalPrice = product.optDouble("original_price", price)
            displayOriginalPrice = product.optString("display_original_price")
            title = product.optString("title")
            description = product.optString("description")
        }
    }

    /** a purchase of [product] on the market [type]; each market's receipt fills in what it holds */
    open class IAPV4Receipt(val type: IAPV4Type, val product: IAPV4Product, val receiptLevel: Int) : DataModel() {
        /** the account that made the purchase */
        val account: HiveLifecycle.HiveAccount = HiveLifecycle.account

        open var iapPayload: String? = null
            protected set
        open val isRestore: Boolean = false
        open val quantity: Int = 1
        /** the receipt as the IAP server reads it */
        open val hiveiapReceipt: String = ""
        open val uniqueId: String = ""
        /** extra keys the market adds to the purchase log */
        open val purchaseLog: JSONObject = JSONObject()
        /** what the game's server hands on to the IAP server to verify the purchase */
        open var bypassInfo: String = ""
            protected set

        val revenue: Double get() = product.price * quantity

        fun setBypassInfo(): String = JSONObject()
            .put("market_id", type.value)
            .put("market_pid", product.marketPid)
            .put("receipt_level", receiptLevel)
            .put("hiveiap_receipt", hiveiapReceipt)
            .toString()

        override fun toJSON(): JSONObject = JSONObject()
            .put("type", type.name)
            .put("product", product.toJSON())
            .put("iapPayload", iapPayload)
            .put("hiveiapReceipt", hiveiapReceipt)
            .put("bypassInfo", bypassInfo)
            .put("quantity", quantity)
    }

    /** what purchaseSubscription buys: [marketPid], in place of [oldMarketPid] when set, with Play's offer [offerToken] */
    class IAPV4PurchaseParam internal constructor(
        val marketPid: String,
        val iapPayload: String?,
        val oldMarketPid: String? = null,
        val offerToken: String? = null
    ) : DataModel() {
        class Builder {
            private var json = JSONObject()

            /** the engine's form: {"marketPid", "iapPayload", "oldMarketPid", "offerToken"} */
            fun setFromJson(jsonString: String): Builder = apply {
                json = runCatching { JSONObject(jsonString) }.getOrDefault(JSONObject())
            }

            fun build() = IAPV4PurchaseParam(
                json.optString("marketPid"),
                json.optString("iapPayload").ifEmpty { null },
                json.optString("oldMarketPid").ifEmpty { null },
                json.optString("offerToken").ifEmpty { null }
            )
        }
    }

    interface IAPV4MarketInfoListener {
        fun onIAPV4MarketInfo(result: ResultAPI, iapV4TypeList: ArrayList<IAPV4Type>?)
    }

    interface IAPV4ProductInfoListener {
        fun onIAPV4ProductInfo(result: ResultAPI, iapV4ProductList: ArrayList<IAPV4Product>?, balance: Int)
    }

    interface IAPV4PurchaseListener {
        fun onIAPV4Purchase(result: ResultAPI, iapV4Receipt: IAPV4Receipt?)
    }

    interface IAPV4RestoreListener {
        fun onIAPV4Restore(result: ResultAPI, iapv4ReceiptList: ArrayList<IAPV4Receipt>?)
    }

    interface IAPV4TransactionFinishListener {
        fun onIAPV4TransactionFinish(result: ResultAPI, marketPid: String)
    }

    interface IAPV4TransactionMultiFinishListener {
        fun onIAPV4TransactionMultiFinish(resultList: ArrayList<ResultAPI>, marketPidList: ArrayList<String>)
    }

    interface IAPV4BalanceInfoListener {
        fun onIAPV4Balance(result: ResultAPI, balance: Int)
    }

    interface IAPV4CheckPromotePurchaseListener {
        fun onIAPV4CheckPromotePurchase(result: ResultAPI, marketPid: String?)
    }
}
