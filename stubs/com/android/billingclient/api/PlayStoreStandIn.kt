/*
 * Stand-in for the Google Play Store, which is not here and is not rebuilt. The served Play Billing
 * library (billing 7.1.1) reaches the store through a service of the Play Store app; in its place,
 * ShadowBillingClientBuilder (registered for the whole Robolectric run in robolectric.properties)
 * makes BillingClient.newBuilder(...).build() return this store's client. The store connects, lists
 * the products of its own catalogue, answers every purchase unpaid (the sheet is left without
 * paying: USER_CANCELED) and owns nothing; only a test's own call to payNextPurchase() makes the next
 * purchase paid, and then the store owns it until it is consumed.
 */
package com.android.billingclient.api

import android.app.Activity
import android.os.Handler
import android.os.Looper
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

object PlayStoreStandIn {
    private class Product(val id: String, val type: String, val title: String, val priceMicros: Long) {
        val formattedPrice get() = "$" + "%.2f".format(priceMicros / 1_000_000.0)

        fun details(): ProductDetails {
            val json = JSONObject().put("productId", id).put("type", type).put("title", "$title (Lost Centuria)")
                .put("name", title).put("description", title)
            val price = JSONObject().put("priceAmountMicros", priceMicros).put("priceCurrencyCode", "USD").put("formattedPrice", formattedPrice)
            if (type == BillingClient.ProductType.SUBS) {
                val phase = price.put("billingPeriod", "P1M").put("recurrenceMode", 1).put("billingCycleCount", 0)
                json.put("subscriptionOfferDetails", JSONArray().put(JSONObject().put("basePlanId", "monthly")
                    .put("offerIdToken", "offer-$id").put("offerTags", JSONArray()).put("pricingPhases", JSONArray().put(phase))))
            } else {
                json.put("oneTimePurchaseOfferDetails", price)
            }
            return ProductDetails(json.toString())
        }
    }

    /** the store's catalogue */
    private val catalogue = listOf(
        Product("lc_gem_100", BillingClient.ProductType.INAPP, "100 Gems", 990_000),
        Product("lc_gem_550", BillingClient.ProductType.INAPP, "550 Gems", 4_990_000),
        Product("lc_pass_monthly", BillingClient.ProductType.SUBS, "Monthly Pass", 9_990_000),
    )

    /** the purchases the store holds, by purchase token */
    private val owned = LinkedHashMap<String, Pair<String, Purchase>>()
    private var payNext = false
    private var orders = 0

    /** a test's own call: the next purchase flow is paid */
    @JvmStatic
    fun payNextPurchase() {
        payNext = true
    }

    private fun ok() = result(BillingClient.BillingResponseCode.OK)

    private fun result(code: Int, message: String = "") = BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build()

    private fun purchase(product: Product, packageName: String, acknowledged: Boolean, token: String = UUID.randomUUID().toString()) = Purchase(
        JSONObject().put("orderId", "GPA.0000-${++orders}").put("packageName", packageName).put("productId", product.id)
            .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0).put("purchaseToken", token)
            .put("quantity", 1).put("acknowledged", acknowledged).toString(), "")

    /** the store's client, as BillingClient.Builder.build() hands it out */
    internal class Client(private val listener: PurchasesUpdatedListener?) : BillingClient() {
        private var state = ConnectionState.DISCONNECTED

        override fun startConnection(listener: BillingClientStateListener) {
            state = ConnectionState.CONNECTED
            listener.onBillingSetupFinished(ok())
        }

        override fun endConnection() {
            state = ConnectionState.CLOSED
        }

        override fun getConnectionState() = state

        override fun isReady() = state == ConnectionState.CONNECTED

        override fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
            val asked = params.zza().map { it as QueryProductDetailsParams.Product }
            val details = catalogue.filter { p -> asked.any { it.zza() == p.id && it.zzb() == p.type } }.map { it.details() }
            listener.onProductDetailsResponse(ok(), details)
        }

        override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
            val details = (params.zzh().first() as BillingFlowParams.ProductDetailsParams).zza()
            val product = catalogue.first { it.id == details.productId }
            val paid = payNext
            payNext = false
            Handler(Looper.getMainLooper()).post {
                if (paid) {
                    val purchase = purchase(product, activity.packageName, false)
                    owned[purchase.purchaseToken] = product.type to purchase
                    listener?.onPurchasesUpdated(ok(), listOf(purchase))
                } else {
                    listener?.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED, "not paid"), null)
                }
            }
            return ok()
        }

        override fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) {
            listener.onQueryPurchasesResponse(ok(), owned.values.filter { it.first == params.zza() }.map { it.second })
        }

        override fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
            val code = if (owned.remove(params.purchaseToken) != null) BillingClient.BillingResponseCode.OK else BillingClient.BillingResponseCode.ITEM_NOT_OWNED
            listener.onConsumeResponse(result(code), params.purchaseToken)
        }

        override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
            val held = owned[params.purchaseToken]
            if (held == null) {
                listener.onAcknowledgePurchaseResponse(result(BillingClient.BillingResponseCode.ITEM_NOT_OWNED))
                return
            }
            val product = catalogue.first { it.id == held.second.products.first() }
            owned[params.purchaseToken] = held.first to purchase(product, held.second.packageName, true, params.purchaseToken)
            listener.onAcknowledgePurchaseResponse(ok())
        }

        /** the store has no messages to show */
        override fun showInAppMessages(activity: Activity, params: InAppMessageParams, listener: InAppMessageResponseListener): BillingResult {
            listener.onInAppMessageResponse(InAppMessageResult(InAppMessageResult.InAppMessageResponseCode.NO_ACTION_NEEDED, null))
            return ok()
        }

        // not called by the game
        override fun isFeatureSupported(feature: String): BillingResult = throw UnsupportedOperationException()
        override fun showAlternativeBillingOnlyInformationDialog(a: Activity, l: AlternativeBillingOnlyInformationDialogListener): BillingResult = throw UnsupportedOperationException()
        override fun showExternalOfferInformationDialog(a: Activity, l: ExternalOfferInformationDialogListener): BillingResult = throw UnsupportedOperationException()
        override fun createAlternativeBillingOnlyReportingDetailsAsync(l: AlternativeBillingOnlyReportingDetailsListener) = throw UnsupportedOperationException()
        override fun createExternalOfferReportingDetailsAsync(l: ExternalOfferReportingDetailsListener) = throw UnsupportedOperationException()
        override fun getBillingConfigAsync(p: GetBillingConfigParams, l: BillingConfigResponseListener) = throw UnsupportedOperationException()
        override fun isAlternativeBillingOnlyAvailableAsync(l: AlternativeBillingOnlyAvailabilityListener) = throw UnsupportedOperationException()
        override fun isExternalOfferAvailableAsync(l: ExternalOfferAvailabilityListener) = throw UnsupportedOperationException()
        override fun queryPurchaseHistoryAsync(p: QueryPurchaseHistoryParams, l: PurchaseHistoryResponseListener) = throw UnsupportedOperationException()
        override fun queryPurchaseHistoryAsync(t: String, l: PurchaseHistoryResponseListener) = throw UnsupportedOperationException()
        override fun queryPurchasesAsync(t: String, l: PurchasesResponseListener) = throw UnsupportedOperationException()
        override fun querySkuDetailsAsync(p: SkuDetailsParams, l: SkuDetailsResponseListener) = throw UnsupportedOperationException()
    }
}
