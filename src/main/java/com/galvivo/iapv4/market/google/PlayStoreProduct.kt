package com.galvivo.iapv4.market.google

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.galvivo.iapv4.MarketProduct
import org.json.JSONObject

/**
 * A product as Google Play lists it ([type]: BillingClient.ProductType INAPP or SUBS).
 */
class PlayStoreProduct(val productDetails: ProductDetails) : MarketProduct {
    override val marketPid: String = productDetails.productId
    val type: String = productDetails.productType

    override fun toJSONObject(): JSONObject {
        val json = JSONObject()
            .put("market_pid", marketPid)
            .put("product_type", type)
            .put("title", productDetails.title)
            .put("description", productDetails.description)
        val price = if (type == BillingClient.ProductType.SUBS) {
            productDetails.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()
                ?.let { Triple(it.priceAmountMicros, it.priceCurrencyCode, it.formattedPrice) }
        } else {
            productDetails.oneTimePurchaseOfferDetails?.let { Triple(it.priceAmountMicros, it.priceCurrencyCode, it.formattedPrice) }
        }
        price?.let { (micros, currency, formatted) ->
            json.put("price", micros / 1_000_000.0).put("currency", currency).put("display_price", formatted)
        }
        return json
    }
}
