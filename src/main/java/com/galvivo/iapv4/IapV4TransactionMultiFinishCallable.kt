/*
 * Finishes market transactions for several market pids one after another, on whichever thread runs
 * call(). It blocks on a latch until each finish callback arrives before moving to the next pid.
 * Results and pids are collected in callback order into the two public lists, which are handed to
 * the listener together.
 */
package com.galvivo.iapv4

import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import java.util.ArrayList
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch

class IapV4TransactionMultiFinishCallable(
    private val marketPidList: ArrayList<String>,
    private val listener: IAPV4.IAPV4TransactionMultiFinishListener
) : Callable<Void?> {

    var resultAPIList: ArrayList<ResultAPI> = arrayListOf()
    var resultMarketPidList: ArrayList<String> = arrayListOf()

    override fun call(): Void? {
        marketPidList.forEach { marketPid ->
            val countDownLatch = CountDownLatch(1)

            (IapV4Impl.markets[IapV4Impl.selectedMarket] as BaseMarketAPI).transactionFinish(
                marketPid,
                object : IAPV4.IAPV4TransactionFinishListener {
                    override fun onIAPV4TransactionFinish(result: ResultAPI, marketPid: String) {
                        resultAPIList.add(result)
                        resultMarketPidList.add(marketPid)
                        countDownLatch.countDown()
                    }
                }
            )

            try {
                countDownLatch.await()
            } catch (e: Exception) {
                resultAPIList.add(
                    ResultAPI(
                        -8,
                        ResultAPI.Code.IAPV4ResponseError
                    )
                )
            }
        }

        listener.onIAPV4TransactionMultiFinish(resultAPIList, resultMarketPidList)

        return null
    }
}
