package com.galvivo.analytics

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.galvivo.Analytics
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.analytics.consentmode.R
import com.galvivo.ui.HiveUiActivity
import org.json.JSONArray
import org.robolectric.Shadows.shadowOf
import com.galvivo.analytics.provider.AnalyticsProviderAdapter
import com.galvivo.analytics.provider.attributes.AnalyticsAttributes
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.analytics.ProviderAdjust
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.standin.AnalyticsRoutes
import com.galvivo.standin.StandInServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    /**
     * Each call is recorded as a string, so the test checks for calls with containsAll regardless
     * of order or extra calls.
     */
    private class RecordingProvider : AnalyticsProviderAdapter(AnalyticsProviderType.ADJUST) {
        val calls = mutableListOf<String>()
        override fun init(did: String?, analyticsId: String?, onCreateIntent: Intent?) = true
        override fun sendEvent(eventName: String) { calls += "event $eventName" }
        override fun sendEventWithAttributes(eventName: String, attributes: JSONObject) { calls += "attributes $eventName $attributes" }
        override fun onReferrerReceive(context: Context, intent: Intent) {}
        override fun sendRevenueEvent(eventName: String, analyticsRevenue: Analytics.AnalyticsRevenue) {}
        override fun sendAdRevenueEvent(analyticsAdRevenue: Analytics.AnalyticsAdRevenue) { calls += "ad ${analyticsAdRevenue.adPlatform} ${analyticsAdRevenue.revenue}" }
        override fun setConsent(settings: Map<String, String>) { calls += "consent $settings" }
        override fun setEnableTracker(enable: Boolean) { calls += "enable $enable" }
    }

    /**
     * Polls every 50 ms for up to 10 s. It returns without failing on timeout, so the assertions
     * that follow report what is missing.
     */
    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(50)
    }

    /**
     * Every test starts with a game activity passed to HiveActivity.
     */
    @Before
    fun gameActivity() = HiveActivity.onCreate(Robolectric.buildActivity(Activity::class.java).setup().get(), null)

    @Test
    fun gameLogIsQueuedThenSentToTheAnalyticsServerOnceTheSdkIsSetUp() {
        StandInServer.start()
        // The log is accepted before setup and kept queued. The count is checked with >= 1 because
        // other logs may be queued too.
        assertTrue(Analytics.sendAnalyticsLog(JSONObject().put("category", "stage_clear").put("stage", 3)))
        assertTrue(Analytics.getRemainAnalyticsLogCount() >= 1)

        // Finishing setup is what lets the queued logs go to the server.
        HiveLifecycle.onSetupFinished(JSONObject())
        // The server's thread appends to logs, so they are read under the same lock.
        fun sent() = synchronized(AnalyticsRoutes.logs) {
            (0 until AnalyticsRoutes.logs.length()).map { AnalyticsRoutes.logs.getJSONObject(it) }
        }
        await { sent().any { it.optString("category") == "stage_clear" } }
        val log = sent().first { it.optString("category") == "stage_clear" }
        assertEquals(3, log.getInt("stage"))
        // The SDK adds a 32-character guid to each game log.
        assertEquals(32, log.getString("guid").length)
        // the first start is an install: its first-open log goes with it
        assertEquals("install", sent().first { it.optString("category") == "hive_first_open" }.getString("installType"))
    }

    @Test
    fun providersGetTheGamesEventsAdRevenueTrackerSettingAndConsent() {
        val provider = RecordingProvider()
        // The module is registered before setup finishes, so setup gives its provider the events
        // that follow.
        HiveModuleManager.discover(object : AnalyticsModule, ProviderAdjust {
            override val providerModuleInstance: AnalyticsProviderAdapter = provider
            override fun getVersionInfo(): Map<String, String> = emptyMap()
        })
        HiveLifecycle.onSetupFinished(JSONObject())

        Analytics.sendEvent("LevelUp")
        Analytics.sendEventWithAttributes("Buy", AnalyticsAttributes(JSONObject(), JSONObject().put("item", "sword")))
        Analytics.sendAdRevenueEvent(Analytics.AnalyticsAdRevenue().apply { adPlatform = "admob"; revenue = 0.5 })
        Analytics.setEnableTracker(Analytics.TrackingType.ADJUST, false)
        Analytics.setConsent("Adjust", mapOf("ad_storage" to "granted"))

        assertTrue(provider.calls.containsAll(listOf(
            "event LevelUp",
            """attributes Buy {"moduleSpecificAttributes":{},"customAttributes":{"item":"sword"}}""",
            "ad admob 0.5",
            "enable false",
            "consent {ad_storage=granted}"
        )))
        // The SDK keeps the consent as well, read back by provider name.
        assertEquals(mapOf("ad_storage" to "granted"), Analytics.getConsent("Adjust"))
    }

    @Test
    fun consentScreenShowsUntilAnsweredAndItsAnswerGoesToTheProviders() {
        val consentMode = Analytics.ConsentMode.fromJson(JSONObject().put("title", "Your data").put("formList", JSONArray()
            .put(JSONObject().put("providerName", "main").put("dataUsageTitle", "Analytics"))
            .put(JSONObject().put("providerName", "google").put("dataUsageTitle", "Google").put("personalizationTitle", "Ads"))))
        val answers = mutableListOf<Pair<ResultAPI, List<Analytics.ConsentMode.ConsentStatus>>>()
        val listener = object : Analytics.ConsentModeListener {
            override fun onConsentModeDismissed(result: ResultAPI, statusList: List<Analytics.ConsentMode.ConsentStatus>) { answers += result to statusList }
        }
        Analytics.showConsentModeIfRequire(false, consentMode, listener)

        // The consent screen is started from the most recent activity, so the test builds it from
        // that started intent.
        val screen = Robolectric.buildActivity(HiveUiActivity::class.java, shadowOf(HiveActivity.getRecentActivity()).nextStartedActivity).setup().get()
        assertEquals("Your data", screen.findViewById<TextView>(R.id.hive_consent_mode_title).text.toString())
        screen.findViewById<View>(R.id.hive_consent_mode_sub_button).performClick()
        screen.findViewById<View>(R.id.hive_consent_mode_main_button).performClick()

        val (result, statuses) = answers.single()
        assertTrue(result.isSuccess)
        assertTrue(statuses.all { it.isGrantedAll() })
        // The granted "google" form shows up as Firebase's ad_personalization consent.
        assertEquals("granted", Analytics.getConsent("Firebase")["ad_personalization"])

        // Once answered, a further call answers with the kept statuses in form order.
        Analytics.showConsentModeIfRequire(false, consentMode, listener)
        assertEquals(listOf("main", "google"), answers.last().second.map { it.providerName })
    }
}
