/*
 * Adapts the product-info callback to a coroutine: the callback logs the result and resumes the
 * held continuation with the products keyed by market pid.
 */
package com.galvivo.iapv4.repayment

import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class RepaymentIapV4getProductInfoClosure2x1 internal constructor(internal val cont: CancellableContinuation<HashMap<String, IAPV4.IAPV4Product>?>) : IAPV4.IAPV4ProductInfoListener {

    override fun onIAPV4ProductInfo(
        result: ResultAPI,
        iapV4ProductList: ArrayList<IAPV4.IAPV4Product>?,
        balance: Int
    ) {
        LoggerImpl.d("[Repayment] iapV4getProductInfo result: $result")
        // A null list gives a null map, and when products share a market pid only the last one in
        // the list is kept.
        val productMap = iapV4ProductList?.let { list ->
            hashMapOf<String, IAPV4.IAPV4Product>().apply {
                list.forEach { product ->
                    this[product.marketPid] = product
                }
            }
        }
        if(cont.isActive) {
            cont.resume(productMap)
        }
    }
}
