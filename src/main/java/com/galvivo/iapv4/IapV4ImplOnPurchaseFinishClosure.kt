/*
 * Wraps a stored purchase result and receipt as a callback that reports them to the purchase
 * listener.
 */
package com.galvivo.iapv4

import android.os.Handler
import android.os.Looper
import com.galvivo.IAPV4
import com.galvivo.ResultAPI

/**
 * 구매가 끝난 후 사용자(호출부)의 콜백을 호출하기 위한 클래스
 */
internal class IapV4ImplOnPurchaseFinishClosure(
    private val listener: IAPV4.IAPV4PurchaseListener?,
    private val result: ResultAPI,
    private val receipt: IAPV4.IAPV4Receipt?
) : (ArrayList<IAPV4.IAPV4Receipt>?) -> Unit {

    /**
     * The list argument is ignored, the listener runs on the main thread, and a null listener
     * makes this do nothing.
     */
    override fun invoke(list: ArrayList<IAPV4.IAPV4Receipt>?) {
        Handler(Looper.getMainLooper()).post {
            listener?.onIAPV4Purchase(result, receipt)
        }
    }
}
