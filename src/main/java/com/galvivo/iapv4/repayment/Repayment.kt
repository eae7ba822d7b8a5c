/*
 * Runs a repayment check before a game starts. It fetches outstanding refund records for the
 * account. If any exist, it connects to the market, loads product info, builds the items the user
 * must pay back and verifies restored purchases. The init block does this setup on an IO coroutine
 * while show may be called at any time, so a locked handoff through init and showListener holds
 * the start-game callback until setup ends. UI callbacks start purchases, refreshes and inquiries.
 * verifyRepayment checks receipts with the server and marks items Complete or Impossible in the
 * one data source the UI reads.
 */
package com.galvivo.iapv4.repayment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.galvivo.HiveActivity
import com.galvivo.IAPV4
import com.galvivo.IAPV4.IAPV4Product
import com.galvivo.IAPV4.IAPV4Receipt
import com.galvivo.IAPV4.IAPV4Type
import com.galvivo.ResultAPI
import com.galvivo.core.Configuration
import com.galvivo.core.startActivityCatching
import com.galvivo.iapv4.repayment.ui.RepaymentUi
import com.galvivo.iapv4.repayment.ui.model.RepaymentItem
import com.galvivo.iapv4.repayment.ui.model.RepaymentListener
import com.galvivo.iapv4.repayment.ui.model.RepaymentState
import com.galvivo.iapv4.repayment.ui.source.RepaymentSource
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.iapv4.RefundInfo.RefundInfoResponse
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.standalone.HiveLifecycle.HiveAccount
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Constructing the object starts the background setup by itself; show is then called with the
 * start-game callback.
 */
class Repayment(val activity: Activity, val account: HiveAccount = HiveLifecycle.account) {
    /**
     * The single data source shared with the UI; later sources are copied in with setTo or mergeTo
     * instead of replacing the reference, so the UI keeps reading the same object.
     */
    private val dataSource = RepaymentSource()
    private val repaymentUi = RepaymentUi(activity, dataSource)
    private val repaymentUiActivityLifecycle = RepaymentRepaymentUiActivityLifecycleClosure()

    /**
     * Becomes true only when setup ends; read and written under the instance lock together with
     * showListener.
     */
    private var init = false
    /**
     * Start-game callback stored by show when it runs before setup ends; init picks it up once
     * setup is done.
     */
    private var showListener: (() -> Unit)? = null
    /**
     * Product info keyed by market product id, used by createSource to price items; it stays empty
     * if the product query returns null.
     */
    private var productMap = HashMap<String, IAPV4Product>()
    /**
     * Becomes false when the refund list is null or empty, and then show skips the UI and starts
     * the game directly.
     */
    private var isRequireRepayment = true

    init {
        CoroutineScope(Dispatchers.IO).launch {
            LoggerImpl.d("[Repayment] init")

            // refundInfo 호출
            var refundInfoResponse = getRefundInfo()
            // Retries without limit, waiting the configured connect timeout converted to
            // milliseconds (10 seconds gives 10000 ms), so setup never goes on with a failed
            // response.
            while (refundInfoResponse.isFailure()) {
                delay(Configuration.connectTimeoutSeconds * 1000L)
                refundInfoResponse = getRefundInfo()
            }

            val refundList = refundInfoResponse.refundList
            isRequireRepayment = refundList != null && refundList.length() > 0
            if (isRequireRepayment.not()) {
                // Setting init and reading showListener in one locked step pairs with the check in
                // show, so a callback stored just before this point is still found here.
                val listener = synchronized(this@Repayment) {
                    init = true
                    showListener
                }
                // A callback that arrived early is handed to the main dispatcher here instead of
                // going back through show.
                if (listener != null) {
                    withContext(Dispatchers.Main, RepaymentClosure1x5x1(listener))
                }
                return@launch
            }

            // Connects the market before the product info and restore calls; its returned list is
            // not used.
            iapV4marketConnect()

            // product 정보 얻기
            val map = iapV4getProductInfo()
            if (map != null) {
                productMap = map
            }

            // 데이터 소스 만들기
            val source = createSource(IAPV4.getSelectedMarket(), refundInfoResponse)
            // A null source leaves the data source unchanged.
            if (source != null) {
                dataSource.setTo(source)
            }

            // restore
            restoreRepayment()

            // Same locked handoff as above; here a waiting callback goes through show so the
            // repayment UI opens.
            val listener = synchronized(this@Repayment) {
                init = true
                showListener
            }
            if (listener != null) {
                show(listener)
            }
        }
    }

    /**
     * Before setup ends it only stores the callback. Afterwards it either posts the callback at
     * once or opens the repayment UI, which allows starting the game only when every item is
     * complete.
     */
    fun show(startGameListener: () -> Unit) {
        LoggerImpl.i("[Repayment] show")
        // The lock reads init and, if it is false, stores the callback in the same step, so either
        // init finds the callback or this call sees init as true.
        if (synchronized(this) { init.also { if (!it) showListener = startGameListener } }) {
            showListener = null
            if (isRequireRepayment.not()) {
                Handler(Looper.getMainLooper()).post {
                    startGameListener.invoke()
                }
                return
            }
            repaymentUi.show(object : RepaymentListener {
                override fun onRepayment(item: RepaymentItem) {
                    LoggerImpl.i("[Repayment] onRepayment")
                    // When the UI's own activity is known, it is made the recent activity and the
                    // UI gets the lifecycle closure before the purchase starts.
                    val lunchActivity = repaymentUi.lunchActivity
                    if (lunchActivity != null) {
                        HiveActivity.setRecentActivity(lunchActivity)
                        repaymentUi.activityLifecycle = repaymentUiActivityLifecycle
                    }
                    repayment(item)
                }

                override fun onRefresh() {
                    LoggerImpl.i("[Repayment] onRefresh")
                    // Refresh work runs on an IO coroutine because it makes network calls.
                    CoroutineScope(Dispatchers.IO).launch(block = RepaymentShowOnRefreshClosure1x1(this@Repayment))
                }

                override fun onInquiry(url: String) {
                    LoggerImpl.i("[Repayment] onInquiry")
                    // Blank urls are ignored; the NEW_TASK flag starts the viewer in its own task.
                    if (url.isNotBlank()) {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        activity.startActivityCatching(intent, RepaymentShowOnInquiryClosure1x1)
                    }
                }

                override fun onStartGame() {
                    LoggerImpl.i("[Repayment] onStartGame")
                    // Start requests are ignored until the data source reports full completion;
                    // the recent activity and lifecycle hook are then reset to the host activity.
                    if (dataSource.isFullComplete) {
                        LoggerImpl.i("[Repayment] onStartGame - Full Completed")
                        HiveActivity.setRecentActivity(activity)
                        repaymentUi.activityLifecycle = null
                        Handler(Looper.getMainLooper()).post {
                            startGameListener.invoke()
                        }
                    }
                }

                // When the UI is destroyed, the host activity becomes recent again and show is
                // posted anew, reopening the UI with the same callback.
                override fun onDestroy() {
                    LoggerImpl.e("[Repayment] onDestroy")
                    HiveActivity.setRecentActivity(activity)
                    Handler(Looper.getMainLooper()).post {
                        show(startGameListener)
                    }
                }
            })
        }
    }

    /**
     * Each of these wrappers suspends until the closure given the continuation resumes it with the
     * IAPV4 callback result.
     */
    private suspend fun iapV4marketConnect(): ArrayList<IAPV4Type>? {
        return suspendCancellableCoroutine { cont ->
            LoggerImpl.d("[Repayment] iapV4marketConnect")
            IAPV4.marketConnect(RepaymentIapV4marketConnectClosure2x1(cont))
        }
    }

    private suspend fun iapV4getProductInfo(): HashMap<String, IAPV4Product>? {
        return suspendCancellableCoroutine { cont ->
            LoggerImpl.d("[Repayment] iapV4getProductInfo")
            IAPV4.getProductInfo(RepaymentIapV4getProductInfoClosure2x1(cont))
        }
    }

    internal suspend fun iapV4voidPurchase(item: RepaymentItem): Pair<ResultAPI, IAPV4Receipt?> {
        return suspendCancellableCoroutine { cont ->
            LoggerImpl.d("[Repayment] iapV4voidPurchase: ${item.marketPid}")
            // Passes the product id, quantity and refund index, with null as the second argument.
            IAPV4.voidPurchase(item.marketPid, null, item.quantity, item.refundIndex, RepaymentIapV4voidPurchaseClosure2x1(cont))
        }
    }

    internal suspend fun iapV4voidRestore(): ArrayList<IAPV4Receipt>? {
        return suspendCancellableCoroutine { cont ->
            LoggerImpl.d("[Repayment] iapV4voidRestore")
            IAPV4.restore(RepaymentIapV4voidRestoreClosure2x1(cont))
        }
    }

    /**
     * Not suspended: the finish result goes to the closure and is not awaited.
     */
    private fun iapV4voidTransactionFinish(marketPid: String) {
        LoggerImpl.d("[Repayment] iapV4voidTransactionFinish: $marketPid")
        IAPV4.transactionFinish(marketPid, RepaymentIapV4voidTransactionFinishClosure())
    }

    private suspend fun getRefundInfo(): RefundInfoResponse {
        LoggerImpl.d("[Repayment] getRefundInfo")
        return RepaymentNetwork.refundInfo(account)
    }

    /**
     * Returns null for an unsuccessful response. Each refund entry becomes an item, and entries
     * missing a required key throw, are logged and are skipped.
     */
    private fun createSource(
        selectedMarket: IAPV4Type,
        refundInfoResponse: RefundInfoResponse
    ): RepaymentSource? {
        LoggerImpl.d("[Repayment] createSource")
        if (refundInfoResponse.isSuccess) {
            val requireItems = ArrayList<RepaymentItem>()
            val refundList = refundInfoResponse.refundList
            refundList?.let {
                // Indexes that hold no JSON object are skipped through continue.
                for (index in 0..it.length()) {
                    val refundJson = refundList.optJSONObject(index) ?: continue
                    try {
                        val refundIndex = refundJson.getInt("refund_idx")
                        val marketId = refundJson.getInt("market_id")
                        val marketName = IAPV4Type.findValue(marketId).displayName
                        val marketPid = refundJson.getString("market_pid")
                        val refundTime = refundJson.getString("refund_time")
                        // Quantity defaults to 1, and only values above 1 add a suffix, so 3
                        // appends " x 3" to the price.
                        val quantity = refundJson.optInt("quantity", 1)
                        val quantityText = if (quantity > 1) " x $quantity" else ""
                        // An entry is priced only if its market is the selected one and its
                        // product id is in productMap; otherwise it becomes Impossible with a
                        // placeholder title and an empty price.
                        val product = productMap[marketPid].takeIf { marketId == selectedMarket.value }
                        val title: String
                        val price: String
                        val state: RepaymentState

                        if (product != null) {
                            title = product.title
                            price = "${product.displayPrice}$quantityText"
                            state = RepaymentState.Require
                        } else {
                            title = activity.getString(R.string.hive_repayment_non_payable_product)
                            price = ""
                            state = RepaymentState.Impossible
                        }
                        val repaymentItem = RepaymentItem(
                            refundIndex, marketId, marketName, marketPid, title, price, refundTime, quantity, state
                        )
                        LoggerImpl.d("[Repayment] createSource - RepaymentItem : $repaymentItem")
                        requireItems.add(repaymentItem)
                    } catch (t: Throwable) {
                        LoggerImpl.w("[Repayment] createSource exception : $t")
                    }
                }
            }
            // The user id falls back from vid to uid and then to an empty string.
            return RepaymentSource(
                selectedMarket.value,
                refundInfoResponse.customerSite,
                account.vid ?: account.uid ?: "",
                requireItems,
                refundInfoResponse.guideTitle,
                refundInfoResponse.guideContent
            )
        }
        return null
    }

    private fun repayment(item: RepaymentItem) {
        LoggerImpl.d("[Repayment] repayment")
        CoroutineScope(Dispatchers.IO).launch(block = RepaymentRepaymentClosure(item, this))
    }

    internal suspend fun verifyRepayment(receipt: IAPV4Receipt, selectedItem: RepaymentItem? = null) {
        LoggerImpl.d("[Repayment] verifyRepayment")
        // Looks up the selected item in the data source first, then an item matched by the
        // receipt's market product id; if neither is found, the receipt is only logged.
        val item = dataSource.getItem(selectedItem) ?: dataSource.getRequireItem(receipt.product.marketPid)
        if (item == null) {
            LoggerImpl.w("[Repayment] verifyRepayment - not found item : $receipt")
            return
        }

        val response = RepaymentNetwork.verifyRepayment(account, item, receipt)
        // Success marks the item Complete and then finishes the market transaction.
        if (response.isSuccess) {
            LoggerImpl.d("[Repayment] verifyRepayment - complete : $item")
            dataSource.changeItemState(item, RepaymentState.Complete)
            iapV4voidTransactionFinish(item.marketPid)
        } else {
            val code = response.iapV4VerifyResult
            // These two result codes only finish the transaction and leave the item state as it
            // was; any other failure marks the item Impossible and does not finish the
            // transaction.
            if (code == 2000000 || code == 1000531) {
                LoggerImpl.d("[Repayment] verifyRepayment - Require($code) : $item")
                iapV4voidTransactionFinish(item.marketPid)
            } else {
                LoggerImpl.w("[Repayment] verifyRepayment - impossible : $item")
                dataSource.changeItemState(item, RepaymentState.Impossible)
            }
        }
    }

    /**
     * Restored receipts are verified one after another in order; a null restore result verifies
     * nothing.
     */
    private suspend fun restoreRepayment() {
        LoggerImpl.d("[Repayment] restoreRepayment")
        val restoreReceipts = iapV4voidRestore()
        restoreReceipts?.forEach { receipt ->
            verifyRepayment(receipt)
        }
    }

    /**
     * Launches a new IO coroutine and returns without waiting for it. Unlike init, it tries refund
     * info once and does nothing on failure. On success it merges the new source, verifies
     * restored receipts again and redraws the UI last.
     */
    internal suspend fun refresh() {
        CoroutineScope(Dispatchers.IO).launch {
            LoggerImpl.d("[Repayment] refresh")
            val refundInfoResponse = getRefundInfo()
            if (refundInfoResponse.isSuccess) {
                val source = createSource(IAPV4.getSelectedMarket(), refundInfoResponse)
                if (source != null) {
                    dataSource.mergeTo(source)
                }

                restoreRepayment()

                repaymentUi.refresh()
            }
        }
    }
}
