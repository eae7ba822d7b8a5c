package com.tnkfactory.ad.pub

import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.TextView
import com.tnkfactory.ad.AdError
import com.tnkfactory.ad.pub.internal.AdActionListener
import com.tnkfactory.framework.vo.ValueObject
import java.time.Duration
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** TNK's loader part: parse the ad server's response, show the web ad in an ad view, pass on a tap on its link. */
@RunWith(RobolectricTestRunner::class)
class TnkWebAdExampleTest {
    /**
     * The first element is the placement and the second is the ad. clck_url, adv_id and adm_domain
     * decide the click address and the page base below.
     */
    private val response = """[
        {"ret_cd": "S", "place_id": "lobby_banner", "place_type": 4, "adm_load": 3, "click_delay": 1,
         "clck_url": "http://localhost:18586/tnk/click"},
        {"adv_id": "7001", "ad_type": 4, "ad_title": "Lost Centuria",
         "adm": "<a href='https://landing.example/play'>Play now</a>", "adm_domain": "https://ads.example/"}]"""

    @Test
    fun webAdIsShownWithItsResponseAndATapOnItsLinkIsAClick() {
        val controller = Robolectric.buildActivity(Activity::class.java).create()
        val activity = controller.get()
        val ad = AdResponse()
        // The web view is the ad's listener and gets its page. It is read back from ad.listener
        // below.
        ad.listener = AdWebView(activity)
        ad.applyResponse(activity, ValueObject(JSONArray(response)))
        assertEquals(AdError.NO_ERROR, ad.error)

        val events = mutableListOf<String>()
        val adView = object : AdBaseView(activity, ad.templateType, ad.layoutType, ad, false) {}
        adView.listener = object : AdActionListener {
            override fun onAdClicked() { events += "clicked" }
            override fun onAdShown() { events += "shown" }
        }
        activity.setContentView(adView)
        controller.start().resume().visible()
        // 200 ms lets the attach and the work it posted run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // Robolectric reports the window as GONE, so the view's own on-screen check can't pass: start it as that check would
        if (adView.startTime == 0L) adView.startAnimations()

        val webView = ad.listener
        val page = shadowOf(webView).lastLoadDataWithBaseURL
        println("web ad: in '${(webView.parent as ViewGroup).let { p -> adView.container.findView("adhtml") === p }}' slot, base ${page.baseUrl}, page ${page.data}")
        // The page's base URL is the ad's adm_domain.
        assertEquals("https://ads.example/", page.baseUrl)
        assertEquals(listOf("shown"), events)

        Thread.sleep(5)
        // The ACTION_UP at (5, 5) marks the tap as the user's. The link load that follows is then
        // reported as a click.
        webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5f, 5f, 0))
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "https://landing.example/play")
        shadowOf(Looper.getMainLooper()).idle()
        val opened = shadowOf(activity).nextStartedActivity.dataString
        println("click: $events, opened $opened")
        assertEquals(listOf("shown", "clicked"), events)
        assertEquals("http://localhost:18586/tnk/click?adv_id=7001&adv_url=https%3A%2F%2Flanding.example%2Fplay&pos=0", opened)

        // detached and attached again, as a list reuses it: shown once all the same
        activity.setContentView(android.widget.FrameLayout(activity))
        activity.setContentView(adView)
        // Starting again after re-attaching must not report a second "shown".
        adView.startAnimations()
        assertEquals(listOf("shown", "clicked"), events)
    }

    @Test
    fun videoSkipOffsetCountsDownOnTheCloseButton() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val ad = AdResponse()
        // The vdo_skip_offset "00:00:02.500" is 2.5 s. The close button first shows "2" and is not
        // clickable.
        ad.applyResponse(activity, ValueObject(JSONArray("""[{"ret_cd": "S", "place_type": 0}, {"ad_type": 1, "vdo_skip_offset": "00:00:02.500"}]""")))
        val adView = object : AdBaseView(activity, ad.templateType, ad.layoutType, ad, false) {}
        val close = adView.container.findView("xclose1") as TextView
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("2", close.text.toString())
        assertFalse(close.isClickable)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // After the countdown the button shows "X" and can be tapped.
        assertEquals("X", close.text.toString())
        assertTrue(close.isClickable)
    }
}
