package com.galvivo.chat

import com.galvivo.ResultAPI
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HiveChat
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
class ChatTest {
    /**
     * The module is looked up anew on each use.
     */
    private val chat get() = HiveModuleManager.getHiveModule(HiveChat::class.java.name) as HiveChat

    /**
     * Blocks for up to 10 seconds. If no answer arrives, the !! fails the test.
     */
    private fun answer(call: (HiveChat.ChatListener) -> Unit): Pair<ResultAPI, JSONObject?> =
        LinkedBlockingQueue<Pair<ResultAPI, JSONObject?>>().also { q -> call { r, d -> q.put(r to d) } }.poll(10, TimeUnit.SECONDS)!!

    private fun play(vid: String) {
        // The next chat calls act as this player.
        HiveLifecycle.account = HiveLifecycle.HiveAccount().apply { this.vid = vid }
    }

    @Test
    fun channelsKeepTheirMembersAndAskForTheirPassword() {
        StandInServer.start()
        play("4001")
        // The 2 is a member limit: a third player with the right password is refused below.
        assertTrue(answer { chat.createChannel("guild-1", "pw", "Guild", 2, "PRIVATE", it) }.first.isSuccess)
        play("4002")
        assertTrue(answer { chat.enterChannel("guild-1", "wrong", it) }.first.isFailure)
        assertTrue(answer { chat.enterChannel("guild-1", "pw", it) }.first.isSuccess)
        play("4003")
        assertTrue(answer { chat.enterChannel("guild-1", "pw", it) }.first.isFailure)

        val info = answer { chat.getChannelInfo("guild-1", it) }.second!!
        // Members are listed in the order they entered.
        assertEquals(listOf("4001", "4002"), (0 until 2).map { info.getJSONArray("members").getJSONObject(it).getString("playerId") })
        play("4002")
        // Asked as 4002, who entered the channel but did not create it.
        assertEquals("guild-1", answer { chat.getChannelsByUser(it) }.second!!.getJSONArray("channels").getJSONObject(0).getString("channelId"))
        assertTrue(answer { chat.blockMember("4003", it) }.first.isSuccess)
        assertEquals("4003", answer { chat.getBlockMembers(it) }.second!!.getJSONArray("blockedUsers").getJSONObject(0).getString("playerId"))
    }
}
