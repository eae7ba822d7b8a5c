package com.galvivo.iapv4.market.google

import com.android.billingclient.api.Purchase
import com.galvivo.IAPV4
import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.put
import org.json.JSONObject

class PlayStoreReceipt(
    product: IAPV4.IAPV4Product,
    playStoreProduct: PlayStoreProduct,
    playStorePurchase: Purchase,
    iapPayload: String? = null,
    isRestore: Boolean = true
) : IAPV4.IAPV4Receipt(IAPV4.IAPV4Type.GOOGLE_PLAYSTORE, product, 6) {

    // Original JSON of the purchase
    val purchaseData: String = playStorePurchase.originalJson

    // Signature of the purchase data
    val signature: String = playStorePurchase.signature

    val itemType = playStoreProduct.type

    // The order ID
    val orderId: String? = playStorePurchase.orderId

    // The application package from which the purchase originated
    val packageName: String = playStorePurchase.packageName

    // The unique product identifier
    val productId: String = playStorePurchase.products[0]

    // The time the product was purchased, in milliseconds since the epoch (Jan 1, 1970)
    val purchaseTime = playStorePurchase.purchaseTime

    // The purchase state
    val purchaseState = playStorePurchase.purchaseState

    // Only if you have encoded in the payload when starting the purchase
    val developerPayload: String = playStorePurchase.developerPayload

    // A unique identifier for the purchase event
    val token: String = playStorePurchase.purchaseToken

    // iap payload
    override var iapPayload: String? = iapPayload
        protected set(iapPayload) {
            field = iapPayload
        }

    // whether this receipt comes from a restore
    override val isRestore: Boolean = isRestore

    // HIVE PRODUCT KEYS
    // The currency of the sku
    val gameCurrency = product.currency

    // The price of the sku
    val gamePrice = product.price

    // The obfuscated account id
    val obfuscatedAccountId = playStorePurchase.accountIdentifiers?.obfuscatedAccountId
    val serverId = Configuration.serverId

    // IAPV4PURCHASE KEYS
    override val quantity = playStorePurchase.quantity
    override val hiveiapReceipt: String = runCatching {
        JSONObject().apply {
            put(HiveKeys.KEY_purchase_data, purchaseData)
            put(HiveKeys.KEY_signature, signature)
        }.toString()
    }.getOrElse {
        ""
    }

    // Order ID when present, otherwise the purchase token
    override val uniqueId: String =
        playStorePurchase.orderId.takeIf { !it.isNullOrBlank() } ?: playStorePurchase.purchaseToken

    override val purchaseLog: JSONObject = runCatching {
        JSONObject()
    }.getOrDefault(JSONObject())

    override var bypassInfo: String = setBypassInfo()
        protected set

    override fun toString(): String {
        return StringBuilder(super.toString())
            .append("\n    purchaseData: $purchaseData")
            .append("\n    signature: $signature")
            .append("\n")
            .append("\n    itemType: $itemType")
            .append("\n    orderId: $orderId")
            .append("\n    packageName: $packageName")
            .append("\n    productId: $productId")
            .append("\n    purchaseTime: $purchaseTime")
            .append("\n    purchaseState: $purchaseState")
            .append("\n    developerPayload: $developerPayload")
            .append("\n    token: $token")
            .append("\n    gameCurrency: $gameCurrency")
            .append("\n    gamePrice: $gamePrice")
            .append("\n")
            .toString()
    }

    override fun toJSON(): JSONObject {
        val data = super.toJSON()
        data.put(HiveKeys.KEY_purchaseData, purchaseData)
        data.put(HiveKeys.KEY_signature, signature)
        data.put(HiveKeys.KEY_itemType, itemType)
        data.put(HiveKeys.KEY_orderId, orderId)
        data.put(HiveKeys.KEY_packageName, packageName)
        data.put(HiveKeys.KEY_sku, productId)
        data.put(HiveKeys.KEY_developerPayload, developerPayload)
        data.put(HiveKeys.KEY_token, token)
        data.put(HiveKeys.KEY_vid, account.vid ?: account.uid)
        data.put(HiveKeys.KEY_gameCurrency, gameCurrency)
        data.put(HiveKeys.KEY_gamePrice, gamePrice)
        data.put(HiveKeys.KEY_serverId, serverId)
        return data
    }
}
