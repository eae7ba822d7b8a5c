package com.talralin.ads

import android.app.Activity
import android.widget.FrameLayout
import com.talralin.ads.adapter.AppLovinNativeInterstitialAd
import com.talralin.ads.adapter.PangleInterstitialAd
import com.talralin.ads.common.AdConstants
import com.talralin.ads.common.ICustomEventListener
import com.talralin.ads.common.IntersCustomEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import android.os.Looper

/** The app's part (news banner) and the ADX mediation engine's part (interstitial adapters). */
@RunWith(RobolectricTestRunner::class)
class AdxAdsExampleTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own activity and event list.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val events = mutableListOf<String>()

    @Test
    fun newsBannerLoadsIntoItsContainerAndReportsClicks() {
        val container = FrameLayout(activity).also { activity.setContentView(it) }
        // The banner and the news icon share android.R.id.icon. The expected events show a tap on
        // it counts as an ad click, while text1 counts as a news click.
        val binder = NewsViewBinder.Builder(android.R.layout.activity_list_item)
            .setBannerId(android.R.id.icon).setNewsTitleId(android.R.id.text1).setNewsIconId(android.R.id.icon).build()
        val banner = NewsBannerAd(activity, "news-unit", AdConstants.BANNER_AD_SIZE.AD_SIZE_320x50, binder, container)
        banner.setNewsBannerListener(object : NewsBannerAd.NewsBannerListener {
            override fun onAdLoaded() { events += "loaded" }
            override fun onAdError(code: Int) { events += "error $code" }
            override fun onAdClicked() { events += "ad clicked" }
            override fun onNewsClicked() { events += "news clicked" }
        })
        banner.loadAd()
        container.findViewById<android.view.View>(android.R.id.text1).performClick()
        container.findViewById<android.view.View>(android.R.id.icon).performClick()
        banner.destroy()
        println("news banner: $events")
        assertEquals(listOf("loaded", "news clicked", "ad clicked"), events)
        // destroy empties the container.
        assertEquals(0, container.childCount)
    }

    @Test
    fun pangleInterstitialIsShownAsSoonAsItLoads() {
        val adapter = PangleInterstitialAd()
        // The listener shows the ad as soon as it loads. The "ecpm" string "1.5" comes back in the
        // paid event as 1.5.
        adapter.loadAd(activity, mapOf("app_id" to "pangle-app", "placement_id" to "980", "ecpm" to "1.5"), listener(adapter))
        ShadowDialog.getLatestDialog().dismiss()
        // The closed event is posted, so it arrives only after idling.
        shadowOf(Looper.getMainLooper()).idle()
        println("pangle interstitial: $events")
        assertEquals(listOf("loaded", "impression", "paid 1.5", "closed"), events)
    }

    @Test
    fun appLovinAdapterWantsAnAdUnitAndAnActivity() {
        // The first call has no zone_id and the second gets no Activity. Each ends in one error.
        AppLovinNativeInterstitialAd().loadAd(activity, mapOf("app_id" to "x"), listener(null))
        AppLovinNativeInterstitialAd().loadAd(activity.applicationContext, mapOf("zone_id" to "z"), listener(null))
        assertEquals(listOf("error", "error"), events)
    }

    /**
     * A null showOnLoad only loads the ad.
     */
    private fun listener(showOnLoad: IntersCustomEvent?) = object : ICustomEventListener {
        override fun onAdLoaded() { events += "loaded"; showOnLoad?.show() }
        override fun onAdError() { events += "error" }
        override fun onAdImpression() { events += "impression" }
        override fun onAdClicked() { events += "clicked" }
        override fun onAdClosed() { events += "closed" }
        override fun onAdFailedToShow() { events += "failed to show" }
        override fun onPaidEvent(ecpm: Double) { events += "paid $ecpm" }
    }
}
