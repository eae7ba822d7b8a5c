/*
 * Stand-in for the Google Play Store (see PlayStoreStandIn): under Robolectric, the served Play
 * Billing library's BillingClient.Builder hands out the stand-in store's client.
 */
package com.android.billingclient.api

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

@Implements(BillingClient.Builder::class)
class ShadowBillingClientBuilder {
    @RealObject
    private lateinit var builder: BillingClient.Builder
    private var listener: PurchasesUpdatedListener? = null

    @Implementation
    fun setListener(listener: PurchasesUpdatedListener): BillingClient.Builder {
        this.listener = listener
        return builder
    }

    @Implementation
    fun build(): BillingClient = PlayStoreStandIn.Client(listener)
}
