package com.galvivo.datastore

import com.galvivo.DataStore
import com.galvivo.ResultAPI
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.standin.StandInServer
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataStoreTest {
    /**
     * Waits up to 10 seconds for the single answer. The !! fails the test if none comes.
     */
    private fun <T> answer(call: ((T) -> Unit) -> Unit): T =
        LinkedBlockingQueue<T>().also { q -> call { q.put(it) } }.poll(10, TimeUnit.SECONDS)!!

    private fun signIn(vid: String?) {
        // The session is derived from the vid. A null vid stands for no signed-in player.
        HiveLifecycle.account = HiveLifecycle.HiveAccount().apply { this.vid = vid; vidSession = "session-$vid" }
    }

    @Before
    fun start() = StandInServer.start()

    @Test
    fun valuesSetAreReadBackByTheirOwnerAndSeenByOthersUnderTheirKey() {
        signIn("1001")
        assertTrue(answer<ResultAPI> { r -> DataStore.set("level", "7") { r(it) } }.isSuccess)
        signIn("1002")
        assertTrue(answer<ResultAPI> { r -> DataStore.set(mapOf("level" to "9", "class" to "mage")) { r(it) } }.isSuccess)

        // get reads the current player's own value: 1002's "9", not 1001's "7".
        assertEquals("9", answer<String?> { r -> DataStore.get("level") { _, value -> r(value) } })
        assertEquals(mapOf("level" to "9", "class" to "mage"), answer<Map<String, String>> { r -> DataStore.getMyData { _, data -> r(data) } })
        // Other players' values come keyed by numeric player id.
        val users = answer<Map<Long, String>> { r -> DataStore.getUsersData("level") { _, _, data -> r(data) } }
        assertEquals("7", users[1001L])
        assertEquals("9", users[1002L])
    }

    @Test
    fun withoutASignedInPlayerTheServerRefusesAndNothingIsRead() {
        signIn(null)
        val (result, value) = answer<Pair<ResultAPI, String?>> { r -> DataStore.get("level") { res, v -> r(res to v) } }
        assertTrue(result.isFailure)
        // On refusal, the callback carries no value.
        assertEquals(null, value)
    }
}
