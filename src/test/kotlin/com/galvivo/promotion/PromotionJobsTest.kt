package com.galvivo.promotion

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.MotionEvent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galvivo.HiveActivity
import com.galvivo.Promotion
import com.galvivo.Promotion.PromotionViewResultType
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.core.Configuration
import com.galvivo.core.Scheme
import com.galvivo.logger.LoggerImpl
import com.galvivo.promotion.ui.PromotionCustomViewBanner
import com.galvivo.promotion.ui.PromotionCustomViewFullscreen
import com.galvivo.promotion.ui.PromotionView
import com.galvivo.promotion.ui.PromotionViewBanner
import com.galvivo.promotion.ui.PromotionViewFullscreen
import com.galvivo.promotion.ui.PromotionViewImageBanner
import com.galvivo.promotion.ui.news.NewsV2Activity
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.standin.StandInServer
import com.galvivo.ui.dialog.HiveDefaultPopupDialog
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** each promotion job through com.galvivo.Promotion, against the stand-in server, down to the view it opens */
@RunWith(RobolectricTestRunner::class)
class PromotionJobsTest {
    /**
     * Every URL expected below is built from this base, served on port 18586 by StandInServer.
     */
    private val server = "http://localhost:18586/promotionv2"
    private lateinit var game: Activity
    private val views = Views()

    class Views : Promotion.PromotionViewListener {
        // Events are added as the listener hears them while await reads them, so the list
        // tolerates reads during writes.
        val events = CopyOnWriteArrayList<Pair<ResultAPI, PromotionViewResultType>>()
        override fun onPromotionView(result: ResultAPI, promotionEventType: PromotionViewResultType) {
            events += result to promotionEventType
        }
        // Null until an event of the type arrives, so it serves as an await condition.
        fun last(type: PromotionViewResultType) = events.lastOrNull { it.second == type }?.first
    }

    @Before
    fun setUp() {
        StandInServer.start()
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
        HiveActivity.setRecentActivity(game)
        // A new player id for each test, so state kept per player does not carry from one test to
        // the next.
        HiveLifecycle.account = HiveLifecycle.HiveAccount().apply { vid = "player-${System.nanoTime()}" }
        HiveLifecycle.onSetupFinished(JSONObject())
        Configuration.gameLanguage = "en"
        // Put-off records of earlier tests are cleared, or the banner 101 and news shows would be
        // skipped.
        listOf("promotion.dont_show_again_click_period_data", "offautobanner101", "offautonews").forEach { Property.INSTANCE.removeValue(it) }
    }

    @After
    fun tearDown() {
        // A test that ends with a view open leaves these flags set, and the next show would then
        // be refused as already showing.
        PromotionImpl.mShowingPromotion.set(false)
        PromotionImpl.mShowingReview = false
        PromotionImpl.mShowingExit = false
        PromotionImpl.mShowingOfferwall = false
    }

    private fun <T : Any> await(what: () -> T?): T {
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            // Each round runs 200 ms of the main looper, for up to 30 s. The failure lists every
            // event heard, to show how far the job got.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            what()?.let { return it }
            // The sleep gives work off the main thread time to move on.
            Thread.sleep(20)
        }
        throw AssertionError("timed out; the listener heard ${views.events}")
    }

    /** the host's part: the activity the job started, created */
    @Suppress("UNCHECKED_CAST")
    private fun started(): ActivityController<Activity> {
        val intent = await { shadowOf(game).nextStartedActivity }
        // The job only starts its host activity, and Robolectric launches nothing. So the class
        // named in the intent is built and set up here.
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
    }

    /**
     * A view renders as the first child of the main layout of a PromotionDialog.
     */
    private fun dialogView(): PromotionView = await { (ShadowDialog.getLatestDialog() as? PromotionDialog)?.mMainLayout?.getChildAt(0) as? PromotionView }

    @Test
    fun initKeepsTheOfferwallStateTheServerGives() {
        Property.INSTANCE.removeValue("promotion.offerwall_state")
        // Running setup again with the stored state removed means ENABLED can only come from the
        // server.
        HiveLifecycle.onSetupFinished(JSONObject())
        await { Promotion.offerwallState.takeIf { it == Promotion.OfferwallState.ENABLED } }
    }

    @Test
    fun bannersShowOneAfterTheOther() {
        Promotion.showPromotion(Promotion.PromotionViewType.BANNER, false, views)
        started()
        val image = dialogView() as PromotionViewImageBanner
        assertEquals("$server/news/banner/101", image.mUrl)
        // OPENED comes before anything else.
        assertEquals(PromotionViewResultType.OPENED, views.events.first().second)
        // Closing the image banner opens the next one, 103, as a web banner.
        image.buttonClickedListener!!.onClose()
        val web = dialogView() as PromotionViewBanner
        assertEquals("$server/news/banner/103", web.mUrl)
        web.buttonClickedListener!!.onClose()
        // CLOSED is reported only after the last banner is closed.
        await { views.last(PromotionViewResultType.CLOSED) }
    }

    @Test
    fun newsShowsTheServersMenusAndBanners() {
        Promotion.updatePromotionData()
        // Waits for the update to fill bannerLists[1] and finish, so showNews reads complete data.
        await { NewsV2Activity.bannerLists[1]?.takeIf { !PromotionImpl.runningUpdate.get() } }
        Promotion.showNews("news", null, views)
        val news = started()
        await { views.last(PromotionViewResultType.OPENED) }
        val tabs = news.get().findViewById<RecyclerView>(R.id.news_tab_list)
        // Tabs are laid out later, so the wait lasts until rows exist.
        val titles = await { (0 until tabs.childCount).map { tabs.getChildAt(it).findViewById<TextView>(R.id.tabItem_textView).text.toString() }.takeIf { it.isNotEmpty() } }
        assertEquals(listOf("Events", "Notices"), titles)
        val banners = news.get().findViewById<android.widget.FrameLayout>(R.id.news_content).getChildAt(0) as RecyclerView
        assertEquals(1 + 1, banners.adapter!!.itemCount)
        news.get().finish()
        // The activity is finished and driven to destroy, which is what reports CLOSED.
        news.pause().stop().destroy()
        await { views.last(PromotionViewResultType.CLOSED) }
    }

    @Test
    fun customViewShowsTheContentOfItsKey() {
        Promotion.showCustomContents(Promotion.PromotionCustomType.VIEW, "100001", views)
        started()
        val view = dialogView() as PromotionCustomViewFullscreen
        assertEquals("$server/custom/view", view.mUrl)
        // The content key travels in the POST body under promotion.content_key.
        assertEquals("100001", JSONObject(view.mPostdata).getJSONObject("promotion").getString("content_key"))
        view.buttonClickedListener!!.onClose()
        await { views.last(PromotionViewResultType.CLOSED) }
    }

    @Test
    fun customBoardShowsInAFrame() {
        Promotion.showCustomContents(Promotion.PromotionCustomType.BOARD, "200001", views)
        started()
        val view = dialogView() as PromotionCustomViewBanner
        assertEquals("$server/custom/board", view.mUrl)
    }

    @Test
    fun badgesMarkWhatChangedSinceThePlayerOpenedIt() {
        // Clears the per-target read markers, so all four targets start out badged.
        Promotion.PromotionBadgeTarget.values().forEach { Property.INSTANCE.removeValue(it.promotionKey) }
        fun badges(): List<String> {
            var list: List<String>? = null
            Promotion.getBadgeInfo(object : Promotion.PromotionBadgeInfoListener {
                override fun onReceiveInfo(result: ResultAPI, badgeInfoList: ArrayList<Promotion.PromotionBadge>?) {
                    list = badgeInfoList!!.map { "${it.target.value}:${it.contentsKey}" }
                }
            })
            return await { list }
        }
        assertEquals(setOf("news:1", "notice:2", "customview:100001", "customboard:200001"), badges().toSet())
        Promotion.showCustomContents(Promotion.PromotionCustomType.VIEW, "100001", views)
        // Only the start of the host is awaited. Opening custom view 100001 already removes its
        // badge while the others stay.
        await { shadowOf(game).nextStartedActivity }
        assertEquals(setOf("news:1", "notice:2", "customboard:200001"), badges().toSet())
    }

    @Test
    fun bannerInfoListsTheCampaignsOfAType() {
        var banners: List<Promotion.PromotionBanner>? = null
        Promotion.getBannerInfo(Promotion.PromotionCampaignType.EVENT, Promotion.PromotionBannerType.GREAT, object : Promotion.PromotionBannerInfoListener {
            override fun onReceiveInfo(result: ResultAPI, bannerInfoList: ArrayList<Promotion.PromotionBanner>?) {
                banners = bannerInfoList
            }
        })
        // single() asserts exactly one EVENT banner of the GREAT type.
        val banner = await { banners }.single()
        assertEquals(101, banner.pid)
        assertEquals("$server/images/banner101.png", banner.imageUrl)
    }

    @Test
    fun viewInfoGivesThePageAndWhatToPostToIt() {
        var info: List<Promotion.PromotionViewInfo>? = null
        Promotion.getViewInfo(Promotion.PromotionCustomType.VIEW, "100001", object : Promotion.PromotionViewInfoListener {
            override fun onReceiveInfo(result: ResultAPI, viewInfo: ArrayList<Promotion.PromotionViewInfo>?) {
                info = viewInfo
            }
        })
        val view = await { info }.single()
        assertEquals("$server/custom/view", view.url)
        val promotion = JSONObject(view.postString).getJSONObject("promotion")
        assertEquals("100001", promotion.getString("content_key"))
        assertEquals("on", promotion.getString("forced"))
    }

    @Test
    fun theBridgeReadsTheEnginesTypeNames() {
        val replies = java.util.concurrent.LinkedBlockingQueue<JSONObject>()
        // Every message the bridge sends back is queued as JSON.
        val bridge = com.galvivo.plugin.Promotion { _, message -> replies += JSONObject(message) }
        fun call(method: String, vararg args: Pair<String, String>): JSONObject {
            bridge.executeNative(method, "HIVEUnityPlugin", JSONObject(mapOf("class" to "Promotion", "method" to method) + args))
            return await { replies.poll() }
        }
        // Types are passed as the engine's strings: ALL and ROLLING.
        val rolling = call("getBannerInfo", "campaignType" to "ALL", "bannerType" to "ROLLING").getJSONArray("bannerInfoList")
        assertEquals(listOf(103), (0 until rolling.length()).map { rolling.getJSONObject(it).getInt("pid") })
        val board = call("getViewInfo", "customType" to "BOARD", "contentsKey" to "200001").getJSONArray("promotionViewInfoList")
        assertEquals("$server/custom/board", board.getJSONObject(0).getString("url"))
        // POPUP is not a type this bridge takes, so it answers errorCode -1.
        val unknown = call("showPromotion", "promotionType" to "POPUP").getJSONObject("resultAPI")
        assertEquals(-1, unknown.getInt("errorCode"))
        val invitation = call("getAppInvitationData").getJSONObject("appInvitationData")
        assertEquals("ua-each-1", invitation.getJSONArray("eachCampaignList").getJSONObject(0).getString("campaignId"))
        assertEquals(5, invitation.getJSONArray("stageCampaignList").getJSONObject(0).getInt("goalTotal"))

        Promotion.updatePromotionData()
        await { NewsV2Activity.bannerLists[1]?.takeIf { !PromotionImpl.runningUpdate.get() } }
        // The method comes as the first argument, so the params here carry neither class nor
        // method.
        bridge.executeNative("showPromotion", "HIVEUnityPlugin", JSONObject().put("promotionType", "NEWS"))
        val news = started()
        assertTrue(news.get() is NewsV2Activity)
        news.get().finish()
        news.pause().stop().destroy()
    }

    @Test
    fun hiveReviewAsksUntilThePlayerWentToTheStore() {
        Configuration.gameLanguage = "ko"
        val logs = CopyOnWriteArrayList<String>()
        LoggerImpl.setLoggerListener { _, _, message -> logs += message }
        Promotion.showReview(views)
        started()
        val popup = await { ShadowDialog.getLatestDialog() as? HiveDefaultPopupDialog }
        assertEquals("Enjoying Lost Centuria?", popup.findViewById<TextView>(R.id.hive_default_popup_dialog_title).text.toString())
        // The main button sends the player to the store, through an intent with the market scheme.
        popup.findViewById<TextView>(R.id.hive_default_popup_dialog_main_button).performClick()
        await { views.last(PromotionViewResultType.CLOSED) }
        assertEquals("market", shadowOf(game).nextStartedActivity.data!!.scheme)
        await { logs.firstOrNull { it.startsWith("[Promotion::logReview]") } }
        LoggerImpl.removeLoggerListener()
        views.events.clear()
        // After the store visit, a second show closes at once with CLOSE and starts nothing.
        Promotion.showReview(views)
        assertEquals("CLOSE", await { views.last(PromotionViewResultType.CLOSED) }.errorMessage)
        assertNull(shadowOf(game).nextStartedActivity)
    }

    @Test
    fun customReviewShowsTheServersTexts() {
        // With the language left at en, the review opens as its own activity, not as a popup
        // dialog.
        Promotion.showReview(views)
        val review = started().get()
        assertEquals("Enjoying Lost Centuria?", review.findViewById<TextView>(R.id.titleTextView).text.toString())
        assertEquals("Send feedback", review.findViewById<TextView>(R.id.leftButton).text.toString())
        review.findViewById<android.view.View>(R.id.close_imageView).performClick()
        await { views.last(PromotionViewResultType.CLOSED) }
    }

    @Test
    fun exitPopupTellsTheGameToExit() {
        Promotion.showExit(views)
        started()
        val popup = await { ShadowDialog.getLatestDialog() as? HiveDefaultPopupDialog }
        assertEquals("Leave Lost Centuria?", popup.findViewById<TextView>(R.id.hive_default_popup_dialog_title).text.toString())
        // Confirming the exit popup reports NEED_TO_EXIT, so the game itself must quit.
        popup.findViewById<TextView>(R.id.hive_default_popup_dialog_main_button).performClick()
        await { views.last(PromotionViewResultType.NEED_TO_EXIT) }
    }

    @Test
    fun uaShareCopiesTheLinkTaggedWithItsTarget() {
        var shared: ResultAPI? = null
        Promotion.showUAShare("Join me", "$server/ua/invite?code=p1", object : Promotion.PromotionShareListener {
            override fun onPromotionShare(result: ResultAPI) {
                shared = result
            }
        })
        started()
        val dialog = await { ShadowDialog.getLatestDialog() as? PromotionUAShareDialog }
        val row = dialog.findViewById<android.view.ViewGroup>(R.id.promotion_ua_share_bottom_body_row1)
        val buttons = (0 until row.childCount).map { row.getChildAt(it).findViewById<PromotionUAShareButton>(R.id.promotion_ua_share_button) }
        buttons.single { it.buttonSNSType == PromotionUAShareDialog.SnsType.URL }.performClick()
        val clipboard = game.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copied text is the message, a newline, then the link. The target is appended with &
        // because the link already has a query.
        assertEquals("Join me\n$server/ua/invite?code=p1&st=14", clipboard.primaryClip!!.getItemAt(0).text.toString())
        dialog.dismiss()
        // The share result arrives only once the dialog is dismissed.
        assertTrue(await { shared }.isSuccess)
    }

    @Test
    fun offerwallShowsItsPage() {
        Promotion.showOfferwall(views)
        started()
        val view = dialogView() as PromotionViewFullscreen
        assertEquals("$server/offerwall", view.mUrl)
        view.buttonClickedListener!!.onClose()
        await { views.last(PromotionViewResultType.CLOSED) }
    }

    @Test
    fun nativeReviewGoesToTheGoogleInAppReviewModule() {
        val logs = CopyOnWriteArrayList<String>()
        LoggerImpl.setLoggerListener { _, _, message -> logs += message }
        try {
            Promotion.showNativeReview()
            // the review library itself answers: no Play Store here
            await { logs.firstOrNull { "[reviewUsingLatestLibrary] isSuccessful" in it } }
        } finally {
            LoggerImpl.removeLoggerListener()
        }
    }

    @Test
    fun aBannerPutOffIsNotShownAgain() {
        Promotion.showPromotion(Promotion.PromotionViewType.BANNER, false, views)
        started()
        val first = dialogView()
        assertEquals(101, first.mWebViewInfo.pid)
        // Putting off banner 101 still needs both banners closed before CLOSED. The next show then
        // starts at 103.
        first.buttonClickedListener!!.onForce("banner", 101)
        first.buttonClickedListener!!.onClose()
        dialogView().buttonClickedListener!!.onClose()
        await { views.last(PromotionViewResultType.CLOSED) }
        Promotion.showPromotion(Promotion.PromotionViewType.BANNER, false, views)
        started()
        assertEquals(103, dialogView().mWebViewInfo.pid)
    }

    @Test
    fun newsPutOffTodayStaysShutUnlessForced() {
        Promotion.updatePromotionData()
        await { NewsV2Activity.navigation?.takeIf { !PromotionImpl.runningUpdate.get() } }
        Promotion.showPromotion(Promotion.PromotionViewType.NEWS, false, views)
        val news = started()
        // Pressing the force button for the news' own type puts news off for today.
        NewsV2Activity.onForceListener!!.onClickedForceButton(news.get().let { it as NewsV2Activity }.data.type)
        news.get().finish()
        news.pause().stop().destroy()
        await { views.last(PromotionViewResultType.CLOSED) }
        views.events.clear()
        Promotion.showPromotion(Promotion.PromotionViewType.NEWS, false, views)
        // Without force the show closes at once and starts no activity.
        await { views.last(PromotionViewResultType.CLOSED) }
        assertNull(shadowOf(game).nextStartedActivity)
        // force = true ignores the put-off.
        Promotion.showPromotion(Promotion.PromotionViewType.NEWS, true, views)
        val forced = started()
        await { views.last(PromotionViewResultType.OPENED) }
        forced.get().finish()
        forced.pause().stop().destroy()
    }

    @Test
    fun aSecondViewIsRefusedWhileOneIsOpen() {
        Promotion.showCustomContents(Promotion.PromotionCustomType.VIEW, "100001", views)
        started()
        dialogView()
        val second = Views()
        Promotion.showCustomContents(Promotion.PromotionCustomType.BOARD, "200001", second)
        // The refusal is read without waiting, so it must arrive before showCustomContents
        // returns.
        assertEquals(ResultAPI.Code.PromotionAlreadyShowing, second.last(PromotionViewResultType.CLOSED)!!.code)
    }

    @Test
    fun aVideoClosedByThePlayerEndsThePlaybackOfItsView() {
        Promotion.showCustomContents(Promotion.PromotionCustomType.VIEW, "100001", views)
        val host = started()
        dialogView()
        // The scheme is handled and START_PLAYBACK is reported on the spot, with no wait.
        assertTrue(PromotionImpl.processPromotionScheme(Scheme("hivepromotion://videoplay/youtube?video_id=abc")))
        assertEquals(ResultAPI.Code.PromotionStartPlayback, views.last(PromotionViewResultType.START_PLAYBACK)!!.code)
        val request = await { shadowOf(game).nextStartedActivity }
        val video = Robolectric.buildActivity(PromotionWebVideoActivity::class.java, request).setup().get()
        // no time given to hide it: a touch shows the close button and it stays
        video.findViewById<android.view.View>(R.id.youtube_control_dialog).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // A second of looper time, so any pending hide of the close button would have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(android.view.View.VISIBLE, video.findViewById<android.view.View>(R.id.iv_close_button).visibility)
        video.findViewById<android.view.View>(R.id.iv_close_button).performClick()
        await { video.isFinishing.takeIf { it } }
        // Robolectric does not return the video's result to its host, so it is handed over here.
        // Only then is FINISH_PLAYBACK reported, with PromotionCancelPlayback.
        shadowOf(host.get()).receiveResult(request, shadowOf(video).resultCode, shadowOf(video).resultIntent)
        assertEquals(ResultAPI.Code.PromotionCancelPlayback, await { views.last(PromotionViewResultType.FINISH_PLAYBACK) }.code)
    }
}
