package com.galvivo.plugin

import android.os.Looper
import com.galvivo.core.configuration.HiveZoneType
import com.galvivo.standin.StandInServer
import com.unity3d.player.UnityPlayer
import com.unity3d.player.UnityPlayerActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit
import com.galvivo.core.Configuration as CoreConfiguration

@RunWith(RobolectricTestRunner::class)
class HivePluginTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own activity and plugin.
     */
    private val plugin: HivePlugin = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup().get().plugin

    /**
     * Every call carries handler 7. A params pair with the same key replaces it, because map plus
     * keeps the right-hand value.
     */
    private fun call(clazz: String, method: String, vararg params: Pair<String, Any>): String =
        plugin.executeNative(JSONObject(mapOf("class" to clazz, "method" to method, "targetObject" to "HIVEUnityPlugin", "handler" to 7) + params).toString())

    @Test
    fun configurationZoneAndLanguageAreReadAndSet() {
        // The zone is set in lower case and read back as the upper-case name.
        assertEquals("DEV", JSONObject(call("Configuration", "getZone")).getString("getZone"))
        call("Configuration", "setZone", "setZone" to "sandbox")
        assertEquals(HiveZoneType.SANDBOX, CoreConfiguration.zone)
        assertEquals("SANDBOX", JSONObject(call("Configuration", "getZone")).getString("getZone"))
        // Set back to dev, so the other tests see the default zone.
        call("Configuration", "setZone", "setZone" to "dev")

        assertEquals("ko", JSONObject(call("Configuration", "setGameLanguage", "setGameLanguage" to "ko")).getString("setGameLanguage"))
        assertEquals("ko", CoreConfiguration.gameLanguage)
        val reply = JSONObject(call("Configuration", "getConfiguration"))
        // Replies given on return echo the handler of the call.
        assertEquals(7, reply.getInt("handler"))
        assertEquals("ko", reply.getJSONObject("getConfiguration").getString("gameLanguage"))
    }

    /** the reply the engine is handed for [handler], the main thread running meanwhile */
    private fun reply(handler: Int): JSONObject {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // Each line taken is consumed, and one for another handler is dropped. Clear received
            // first, or an earlier test's reply with the same handler number could be taken.
            val line = UnityPlayer.received.poll(20, TimeUnit.MILLISECONDS) ?: continue
            // The JSON follows " callEngine " in each received line.
            val reply = JSONObject(line.substringAfter(" callEngine "))
            if (reply.optInt("handler") == handler) return reply
        }
        throw AssertionError("no reply to $handler")
    }

    @Test
    fun theGameSetsUpAndSignsInAGuestThroughTheBridge() {
        StandInServer.start()
        // Empties received so only this test's replies are polled.
        UnityPlayer.received.clear()
        // setup returns an empty string. Its answer comes later through callEngine with handler 1.
        assertEquals("", call("AuthV4", "setup", "handler" to 1))
        val setup = reply(1)
        assertEquals("Success", setup.getJSONObject("resultAPI").getString("codeName"))
        assertTrue(setup.getJSONArray("providerTypeList").toString().contains("GUEST"))
        call("AuthV4", "signIn", "handler" to 2, "providerType" to "guest")
        val player = reply(2).getJSONObject("playerInfo")
        // The player signed in through handler 2 must match the one getPlayerInfo returns on the
        // spot.
        assertEquals(player.getLong("playerId"), JSONObject(call("AuthV4", "getPlayerInfo")).getJSONObject("getPlayerInfo").getLong("playerId"))
    }

    @Test
    fun loggerFilterIsSetAndReadBack() {
        val before = com.galvivo.Logger.getLogFilter()
        try {
            call("Logger", "setLogFilter", "logFilter" to JSONObject().put("coreLog", "Error").put("serviceLog", "Info"))
            val filter = JSONObject(call("Logger", "getLogFilter")).getJSONObject("logFilter")
            assertEquals("Error", filter.getString("coreLog"))
            assertEquals("Info", filter.getString("serviceLog"))
            // Logger.d answers nothing.
            assertEquals("", call("Logger", "d", "tag" to "game", "msg" to "hello"))
        } finally {
            com.galvivo.Logger.setLogFilter(before) // the other tests read the SDK's logs
        }
    }

    @Test
    fun aFacadeWithoutItsModuleAnswersCommonLibraryMissing() {
        UnityPlayer.received.clear()
        // Without its module, the facade still answers through callEngine, with
        // CommonLibraryMissing.
        call("SocialV4", "showCommunity", "handler" to 3, "providerType" to "HIVE")
        assertEquals("CommonLibraryMissing", reply(3).getJSONObject("resultAPI").getString("codeName"))
    }

    @Test
    fun helperAnswersTheAgeGateDirectly() {
        val reply = JSONObject(call("AuthV4Helper", "getAgeGateU13"))
        assertEquals(7, reply.getInt("handler"))
        assertEquals(false, reply.getBoolean("ageGateU13"))
    }

    @Test
    fun unknownClassOrMethodAnswersNothing() {
        UnityPlayer.received.clear()
        // Neither an unsupported method nor an unknown class returns text or sends anything to the
        // engine.
        assertEquals("", call("SocialGoogle", "showAchievements"))
        assertEquals("", call("NoSuchClass", "anything"))
        assertTrue(UnityPlayer.received.isEmpty())
    }
}
