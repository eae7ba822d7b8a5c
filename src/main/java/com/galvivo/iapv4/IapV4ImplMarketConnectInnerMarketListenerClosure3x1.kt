/*
 * Gathers the initialization replies of several markets and turns them into one reply to the
 * wrapped listener. Each call is serialized by @Synchronized, bumps initializedMarketCount and
 * keeps the first type of a successful reply in marketIds. When the count reaches
 * responseMarketList.size, the summary is posted to handler. There, no kept market clears
 * IapV4Impl.isInitialized and reports -5 IAPV4FailMarketConnect, while one or more kept markets
 * set isInitialized, report Success with the list and start IapV4LogSender. A OneStore sign-in
 * reply is instead passed on at once.
 */
package com.galvivo.iapv4

import android.os.Handler
import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

class IapV4ImplMarketConnectInnerMarketListenerClosure3x1 internal constructor(
    private val listener: IAPV4.IAPV4MarketInfoListener,
    private val responseMarketList: ArrayList<IapV4Impl.IAPV4Market>,
    private val handler: Handler
) : IAPV4.IAPV4MarketInfoListener {
    /**
     * Counts every reply, failed ones included, so the summary is posted once the last market
     * answers even if all of them failed.
     */
    var initializedMarketCount: Int = 0
    var marketIds: ArrayList<IAPV4.IAPV4Type> = ArrayList()

    @Synchronized
    override fun onIAPV4MarketInfo(result: ResultAPI, iapV4TypeList: ArrayList<IAPV4.IAPV4Type>?) {
        LoggerImpl.i("[HiveIAP] onMarketListener: $result, market: $iapV4TypeList")

        initializedMarketCount++
        if (result.isSuccess && iapV4TypeList != null) {
            // Only element 0 of a successful list is kept, so each reply adds at most one market;
            // with three markets of which two succeed, marketIds ends with two entries.
            marketIds.add(iapV4TypeList[0])
        }
        // This is checked before the count test, so a sign-in reply that is also the last reply
        // forwards only this error and no summary is posted.
        if ((result.errorCode == -8 && result.code == ResultAPI.Code.IAPV4OneStoreNeedSignIn)) {
            LoggerImpl.d("[HiveIAP] onMarketListener: initialize response: need Onestore SignIn")

            listener.onIAPV4MarketInfo(
                ResultAPI(
                    -8,
                    ResultAPI.Code.IAPV4OneStoreNeedSignIn,
                    "[HiveIAP] ResponseMarket need Onestore login"
                ), null
            )
        } else if (initializedMarketCount == responseMarketList.size) {
            // 모든 마켓의 초기화 응답을 받은 뒤 결과를 전달합니다.
            handler.post {

                // A separate list is handed to the listener, so later changes to marketIds do not
                // reach it.
                val market = ArrayList<IAPV4.IAPV4Type>(marketIds.size)

                when (marketIds.size) {
                    0 -> {
                        // 마켓 한개도 child 못 만들음.
                        // IAP 끕니다.
                        IapV4Impl.isInitialized = false
                        LoggerImpl.d("[HiveIAP] onMarketListener: initialize response: market initialize error")

                        // 초기화 실패입니다. 마켓이 안 켜졌습니다.
                        listener.onIAPV4MarketInfo(
                            ResultAPI(
                                -5,
                                ResultAPI.Code.IAPV4FailMarketConnect,
                                "[HiveIAP] ResponseMarket market initialize error"
                            ), null
                        )
                    }
                    1 -> {
                        // 성공인 케이스입니다. 마켓 하나만 켜졌습니다.
                        IapV4Impl.selectedMarket = marketIds[0].value
                        market.add(0, marketIds[0])
                        IapV4Impl.isInitialized = true
                        LoggerImpl.d("[HiveIAP] onMarketListener: initialize response: success, market: ${IapV4Impl.selectedMarket}")
                        listener.onIAPV4MarketInfo(
                            ResultAPI(
                                0,
                                ResultAPI.Code.Success,
                                "success"
                            ), market
                        )
                        IapV4LogSender.doWork()
                    }
                    else -> {
                        // 성공 케이스 입니다. 2개 이상 켜졌습니다.
                        var count = 0
                        for (type in marketIds) {
                            market.add(count, type)
                            count++
                        }
                        IapV4Impl.isInitialized = true
                        LoggerImpl.d("[HiveIAP] onMarketListener: initialize response: success")
                        listener.onIAPV4MarketInfo(
                            ResultAPI(
                                0,
                                ResultAPI.Code.Success,
                                "success"
                            ), market
                        )
                        IapV4LogSender.doWork()
                    }
                }
            }
        }
    }

}
