/*
 * Handles a product response. On success it passes the server's product_list and update_date to
 * the cache merge for this spec, turns each merged entry into an IAPV4Product, and sets an error
 * result when nothing usable remains or the work throws. The callback always runs through the
 * given handler, with the error result if one was set and otherwise the result derived from the
 * response.
 */
package com.galvivo.iapv4

import android.os.Handler
import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.iapv4.IapV4
import com.galvivo.protocol.iapv4.Product

internal class IapV4NetworkProductClosure2(
    private val cachedSpec: IapV4NetworkCache.CachedSpec,
    private val handler: Handler,
    private val callback: (result: ResultAPI, response: Product, products: ArrayList<IAPV4.IAPV4Product>?) -> Unit
) : (Product) -> Unit {
    override fun invoke(it: Product) {
        var errorResultAPI: ResultAPI? = null
        var productList: ArrayList<IAPV4.IAPV4Product>? = null
        if (it.response.isSuccess) {
            try {
                val productListJSONArray =
                    it.response.contentJSONObject.optJSONArray("product_list")
                val updateDate = it.response.contentJSONObject.optString("update_date")

                // The merge result decides the product list, not the raw server array; a null
                // merge result leads to the "merged Products info is empty" error.
                val updatedProductListJSONArray = IapV4NetworkCache.compareProductProducts(
                    cachedSpec,
                    productListJSONArray,
                    updateDate
                )

                updatedProductListJSONArray?.let {
                    val length = it.length()
                    productList = ArrayList<IAPV4.IAPV4Product>()
                    for (i in 0 until length) {
                        // A malformed entry is logged and skipped so the others still load; for
                        // example, two valid entries out of three give a two-item list.
                        runCatching {
                            IAPV4.IAPV4Product(it.getJSONObject(i).toString())
                        }.fold(
                            {
                                productList?.add(it)
                            },
                            {
                                LoggerImpl.e("create IAPV4Product Exception: $it")
                            }
                        )
                    }
                    // If the merged array was empty or every entry failed, the cached products for
                    // this spec are removed and the result becomes error -8.
                    if (productList?.isEmpty() == true) {
                        IapV4NetworkCache.removeCachedProducts(cachedSpec)
                        errorResultAPI = ResultAPI(
                            -8,
                            ResultAPI.Code.IAPV4EmptyProductList,
                            "product info is empty"
                        )
                    }
                } ?: run {
                    errorResultAPI = ResultAPI(
                        -8,
                        ResultAPI.Code.IAPV4EmptyProductList,
                        "merged Products info is empty"
                    )
                }
            } catch (e: Exception) {
                "create ResponseProduct Exception: $e, \noriginal: ${it.response}".let {
                    LoggerImpl.wL(it)
                    // An exception thrown by the merge or cache calls yields error -5, whose
                    // message carries the raw response.
                    errorResultAPI = ResultAPI(
                        -5,
                        ResultAPI.Code.IAPV4ResponseError,
                        it
                    )
                    LoggerImpl.wR("create ResponseProduct Exception: $e")
                }
            }
        }

        handler.post {
            callback(
                errorResultAPI ?: IapV4Network.toResultAPI(it.response as IapV4.IapV4Response),
                it,
                productList
            )
        }
    }
}
