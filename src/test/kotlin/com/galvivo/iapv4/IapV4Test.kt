package com.galvivo.iapv4

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import com.android.billingclient.api.PlayStoreStandIn
import com.galvivo.HiveActivity
import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.core.webview.HiveWebView
import com.galvivo.iapv4.market.google.PlayStoreReceipt
import com.galvivo.iapv4.repayment.R
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.iapv4.Repayment
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.standin.IapRoutes
import com.galvivo.standin.StandInServer
import com.galvivo.ui.HiveUiActivity
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class IapV4Test {
    @Before
    fun signIn() {
        StandInServer.start()
        HiveActivity.setRecentActivity(Robolectric.buildActivity(Activity::class.java).setup().get())
        HiveLifecycle.onSetupFinished(JSONObject())
        HiveLifecycle.onSignIn(HiveLifecycle.HiveAccount().apply { vid = "20000001"; vidSession = "session" })
    }

    /** idles the main thread until [get] has a value */
    private fun <T> waitFor(get: () -> T?): T {
        // Gives up after 15 seconds. The main looper is idled on each pass because listeners are
        // answered on the main thread.
        val deadline = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { return it }
            Thread.sleep(5)
        }
        throw AssertionError("no answer")
    }

    /** runs [call] and waits for its answer */
    private fun <T> answer(call: ((T) -> Unit) -> Unit): T {
        // Collects answers, and the first one is returned. A listener that never answers makes
        // waitFor throw.
        val answers = ArrayList<T>()
        call { answers += it }
        return waitFor { answers.firstOrNull() }
    }

    private fun connect(): Pair<ResultAPI, List<IAPV4.IAPV4Type>?> = answer { done ->
        IAPV4.marketConnect(object : IAPV4.IAPV4MarketInfoListener {
            override fun onIAPV4MarketInfo(result: ResultAPI, iapV4TypeList: ArrayList<IAPV4.IAPV4Type>?) = done(result to iapV4TypeList)
        })
    }

    private fun products(subscription: Boolean = false): Pair<ResultAPI, List<IAPV4.IAPV4Product>?> = answer { done ->
        val listener = object : IAPV4.IAPV4ProductInfoListener {
            override fun onIAPV4ProductInfo(result: ResultAPI, iapV4ProductList: ArrayList<IAPV4.IAPV4Product>?, balance: Int) =
                done(result to iapV4ProductList)
        }
        if (subscription) IAPV4.getSubscriptionProductInfo(listener) else IAPV4.getProductInfo(listener)
    }

    private fun purchase(marketPid: String, quantity: Int = 1): Pair<ResultAPI, IAPV4.IAPV4Receipt?> = answer { done ->
        IAPV4.purchase(marketPid, "payload-1", quantity, object : IAPV4.IAPV4PurchaseListener {
            override fun onIAPV4Purchase(result: ResultAPI, iapV4Receipt: IAPV4.IAPV4Receipt?) = done(result to iapV4Receipt)
        })
    }

    private fun restore(): Pair<ResultAPI, List<IAPV4.IAPV4Receipt>?> = answer { done ->
        IAPV4.restore(object : IAPV4.IAPV4RestoreListener {
            override fun onIAPV4Restore(result: ResultAPI, iapv4ReceiptList: ArrayList<IAPV4.IAPV4Receipt>?) = done(result to iapv4ReceiptList)
        })
    }

    private fun finish(marketPid: String): ResultAPI = answer { done ->
        IAPV4.transactionFinish(marketPid, object : IAPV4.IAPV4TransactionFinishListener {
            override fun onIAPV4TransactionFinish(result: ResultAPI, marketPid: String) = done(result)
        })
    }

    @Test
    fun marketConnectSelectsGooglePlay() {
        val (result, markets) = connect()
        assertTrue(result.toString(), result.isSuccess)
        assertEquals(listOf(IAPV4.IAPV4Type.GOOGLE_PLAYSTORE), markets)
        assertEquals(IAPV4.IAPV4Type.GOOGLE_PLAYSTORE, IAPV4.getSelectedMarket())
    }

    @Test
    fun productInfoListsWhatPlayAndTheServerBothHave() {
        connect()
        val (result, list) = products()
        assertTrue(result.toString(), result.isSuccess)
        // Only products known to both Play and the server are listed, in this order.
        assertEquals(listOf("lc_gem_100", "lc_gem_550"), list!!.map { it.marketPid })
        assertEquals("$0.99", list[0].displayPrice)
    }

    @Test
    fun subscriptionProductInfoListsThePass() {
        connect()
        val (result, list) = products(subscription = true)
        assertTrue(result.toString(), result.isSuccess)
        assertEquals(listOf("lc_pass_monthly" to 9.99), list!!.map { it.marketPid to it.price })
    }

    @Test
    fun purchaseIsAnsweredUnpaid() {
        connect()
        products()
        val (result, receipt) = purchase("lc_gem_100")
        assertEquals(ResultAPI.Code.IAPV4CancelPayment, result.code)
        assertEquals(null, receipt)
    }

    @Test
    fun restoreFindsNothingOwned() {
        connect()
        products()
        val (result, receipts) = restore()
        assertTrue(result.toString(), result.isSuccess)
        assertEquals(0, receipts!!.size)
    }

    @Test
    fun transactionFinishOfAProductNotOwnedFails() {
        connect()
        products()
        assertEquals(ResultAPI.Code.IAPV4ResponseError, finish("lc_gem_100").code)
    }

    @Test
    fun marketSelectionWithOneMarketAnswersIt() {
        connect()
        val (result, markets) = answer<Pair<ResultAPI, List<IAPV4.IAPV4Type>?>> { done ->
            IAPV4.showMarketSelection(object : IAPV4.IAPV4MarketInfoListener {
                override fun onIAPV4MarketInfo(result: ResultAPI, iapV4TypeList: ArrayList<IAPV4.IAPV4Type>?) = done(result to iapV4TypeList)
            })
        }
        assertTrue(result.toString(), result.isSuccess)
        assertEquals(listOf(IAPV4.IAPV4Type.GOOGLE_PLAYSTORE), markets)
    }

    @Test
    fun paidPurchaseStaysAnOpenTransactionUntilFinished() {
        connect()
        products()
        // Only the next purchase is paid. The last purchase below is unpaid again.
        PlayStoreStandIn.payNextPurchase()
        val (paid, receipt) = purchase("lc_gem_550")
        assertTrue(paid.toString(), paid.isSuccess)
        assertEquals("payload-1", receipt!!.iapPayload)
        assertEquals(false, receipt.isRestore)

        // While the first purchase is unfinished, buying the same product again asks for a
        // restore.
        assertEquals(ResultAPI.Code.IAPV4NeedRestore, purchase("lc_gem_550").first.code)
        val restored = restore().second!!.single()
        // Restore gives back the same order with its payload, now flagged as restored.
        assertEquals((receipt as PlayStoreReceipt).orderId, (restored as PlayStoreReceipt).orderId)
        assertEquals("payload-1", restored.iapPayload)
        assertTrue(restored.isRestore)

        // Once finished, the product is no longer owned or restorable.
        assertTrue(finish("lc_gem_550").isSuccess)
        assertEquals(0, restore().second!!.size)
        assertEquals(ResultAPI.Code.IAPV4CancelPayment, purchase("lc_gem_550").first.code)
    }

    @Test
    fun purchaseRefusesWhatItCannotBuy() {
        connect()
        products()
        // A quantity above 1 is refused as unsupported. An unknown product and a signed-out player
        // are refused with their own codes.
        assertEquals(ResultAPI.Code.IAPV4MarketNotSupportedAPI, purchase("lc_gem_100", quantity = 2).first.code)
        assertEquals(ResultAPI.Code.IAPV4ProductNotExist, purchase("lc_gem_9999").first.code)
        HiveLifecycle.onSignOut()
        assertEquals(ResultAPI.Code.IAPV4NeedSignIn, purchase("lc_gem_100").first.code)
    }

    @Test
    fun repaymentScreenListsARefundUntilItIsPaidAgain() {
        connect()
        products()
        PlayStoreStandIn.payNextPurchase()
        val receipt = purchase("lc_gem_100").second as PlayStoreReceipt
        assertTrue(finish("lc_gem_100").isSuccess)
        // The refund comes after the purchase is finished, so it is not an open transaction.
        assertTrue(IapRoutes.refund(receipt.orderId!!))

        val game = HiveActivity.getRecentActivity()
        var started = false
        (HiveModuleManager.getHiveModule(Repayment::class.java.name) as Repayment).showRepayment(game, HiveLifecycle.account) { started = true }
        // showRepayment only asks the game to start the screen. The test builds the screen from
        // that started intent.
        val screen = Robolectric.buildActivity(HiveUiActivity::class.java, waitFor { shadowOf(game).nextStartedActivity }).setup().get()
        val button = waitFor { screen.findViewById<TextView>(R.id.hive_repayment_rectangle_2_item_button) }
        assertEquals("$0.99\nPay again", button.text.toString())
        val startGame = screen.findViewById<TextView>(R.id.hive_repayment_rectangle_2_start_game_button)
        // Starting the game stays disabled while the refunded purchase is unpaid.
        assertFalse(startGame.isEnabled)

        PlayStoreStandIn.payNextPurchase()
        button.performClick()
        // Paying again enables the start button and changes the button text.
        waitFor { startGame.isEnabled.takeIf { it } }
        assertEquals("Paid again", button.text.toString())
        startGame.performClick()
        waitFor { started.takeIf { it } }
    }

    @Test
    fun marketSelectionPagePicksOnlyAConnectedMarket() {
        connect()
        val game = HiveActivity.getRecentActivity()
        fun pick(choice: String, meanwhile: (HiveWebView) -> Unit = {}): Pair<ResultAPI, List<IAPV4.IAPV4Type>?> = answer { done ->
            HiveUiActivity.launch(game, IapV4ImplShowMarketSelectionClosure3x1("http://localhost/select", "{}", Handler(Looper.getMainLooper()),
                object : IAPV4.IAPV4MarketInfoListener {
                    override fun onIAPV4MarketInfo(result: ResultAPI, iapV4TypeList: ArrayList<IAPV4.IAPV4Type>?) = done(result to iapV4TypeList)
                }))
            // Builds the screen that launch asked the game to start. The page is the first child
            // of the latest dialog's content.
            Robolectric.buildActivity(HiveUiActivity::class.java, shadowOf(game).nextStartedActivity).setup()
            val page = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as HiveWebView
            meanwhile(page)
            // The page reports its choice through a c2s URL, which stands in for the user's pick.
            shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "c2s://marketSelectResult?result=$choice")
        }
        // a page that finished in time: its timeout is not the next page's
        assertEquals(ResultAPI.Code.IAPV4NotSupportedMarket, pick("lebi") { page ->
            val client = shadowOf(page).webViewClient
            // The first page finishes, then 5 seconds pass, then a second page starts, followed by
            // 6 more seconds: 11 seconds after the first start. Nothing is loaded into the page.
            client.onPageStarted(page, "http://localhost/select", null)
            client.onPageFinished(page, "http://localhost/select")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            client.onPageStarted(page, "http://localhost/select?page=2", null)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
            assertNull(shadowOf(page).lastLoadData)
        }.first.code)
        // Only "google" names the market that connect found.
        assertEquals(listOf(IAPV4.IAPV4Type.GOOGLE_PLAYSTORE), pick("google").second)
        // The pick is kept under iapv4.selected_market.
        assertEquals("2", Property.INSTANCE.getValue("iapv4.selected_market"))
    }
}
