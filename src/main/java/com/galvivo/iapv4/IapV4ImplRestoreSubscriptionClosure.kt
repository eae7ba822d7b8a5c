/*
 * Restores subscriptions after a product info lookup. Used as that lookup's listener, it calls
 * restoreSubscription on the selected market with the caller's restore listener when the lookup
 * succeeds. Otherwise it ends the restore through IapV4Impl.onRestoreFinish with -8
 * IAPV4EmptyProductList.
 */
package com.galvivo.iapv4

import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

class IapV4ImplRestoreSubscriptionClosure internal constructor(private val listener: IAPV4.IAPV4RestoreListener) :
    IAPV4.IAPV4ProductInfoListener {

    override fun onIAPV4ProductInfo(
        result: ResultAPI,
        iapV4ProductList: ArrayList<IAPV4.IAPV4Product>?,
        balance: Int
    ) {
        // Only the result's success is checked; the returned product list and balance are not
        // used.
        if (result.isSuccess) {
            LoggerImpl.w("[HiveIAP] restoreSubscription internal getProductInfo() success. try restore.")
            (IapV4Impl.markets[IapV4Impl.selectedMarket] as BaseMarketAPI).restoreSubscription(listener)

        } else {
            LoggerImpl.w("[HiveIAP] restoreSubscription product list is empty. plz try getProductInfo() first. : $result")
            val errResult = ResultAPI(
                -8,
                ResultAPI.Code.IAPV4EmptyProductList,
                "[HiveIAP] restore product list is empty. plz try getProductInfo() first. : $result"
            )
            IapV4Impl.onRestoreFinish(errResult, null, listener)
        }

    }
}
