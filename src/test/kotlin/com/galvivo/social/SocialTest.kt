package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.SocialV4
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.standin.StandInServer
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SocialTest {
    /**
     * This blocks up to 10 s for the callback. On timeout, !! fails the test.
     */
    private fun connect(service: String): Pair<ResultAPI, JSONObject?> = LinkedBlockingQueue<Pair<ResultAPI, JSONObject?>>().also { q ->
        SocialHive.asyncRequest("social/connect", JSONObject().put("service_type", service).put("token", "$service-token")) { r, res -> q.put(r to res) }
    }.poll(10, TimeUnit.SECONDS)!!

    @Test
    fun socialServerKeepsThePlayersConnectedServices() {
        StandInServer.start()
        // The social server keeps connections per vid, so the second connect answers with both
        // services.
        HiveLifecycle.account = HiveLifecycle.HiveAccount().apply { vid = "5001" }
        connect("facebook")
        val (result, response) = connect("googlepgs")
        assertTrue(result.isSuccess)
        assertEquals("""["facebook","googlepgs"]""", response!!.getJSONArray("connected").toString())

        // An account without a vid is refused with SocialHIVESocialRequestError.
        HiveLifecycle.account = HiveLifecycle.HiveAccount()
        assertEquals(ResultAPI.Code.SocialHIVESocialRequestError, connect("facebook").first.code)
    }

    @Test
    fun socialV4AnswersLibraryMissingWithoutItsModule() {
        var result: ResultAPI? = null
        // The result is read right after the call, so the callback must run before showCommunity
        // returns.
        SocialV4.showCommunity(SocialV4.ProviderType.HIVE, SocialV4.ViewType.FullScreen) { result = it }
        assertEquals(ResultAPI.Code.CommonLibraryMissing, result!!.code)
    }
}
