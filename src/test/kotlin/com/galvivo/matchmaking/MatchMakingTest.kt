package com.galvivo.matchmaking

import com.galvivo.MatchMaking
import com.galvivo.ResultAPI
import com.galvivo.core.OauthToken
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
class MatchMakingTest {
    /**
     * Blocks up to 10 s for the first value the callback hands over. poll returns null on timeout,
     * so the !! fails the test when no answer came.
     */
    private fun <T> answer(call: ((T) -> Unit) -> Unit): T =
        LinkedBlockingQueue<T>().also { q -> call { q.put(it) } }.poll(10, TimeUnit.SECONDS)!!

    /**
     * Makes the given player the signed-in account, so every later call acts as that player. The
     * token never expires and refresh does nothing, so no call stops to renew it.
     */
    private fun play(playerId: Long) {
        HiveLifecycle.account = HiveLifecycle.HiveAccount().apply {
            vid = playerId.toString()
            oauthToken = object : OauthToken {
                override val accessToken = "token-$playerId"
                override fun isExpire(seconds: Int) = false
                override fun refresh() {}
            }
        }
    }

    private fun request(matchId: Int, point: Int) =
        answer<Pair<ResultAPI, MatchMaking.MatchMakingData>> { r -> MatchMaking.requestMatchMaking(matchId, point, "{}", dataListener { res, d -> r(res to d) }) }

    private fun group(call: (MatchMaking.MatchMakingGroupDataListener) -> Unit) =
        answer<Pair<ResultAPI, MatchMaking.MatchMakingGroupData>> { r ->
            call(object : MatchMaking.MatchMakingGroupDataListener {
                override fun onMatchMakingGroupData(result: ResultAPI, data: MatchMaking.MatchMakingGroupData) = r(result to data)
            })
        }

    private fun dataListener(on: (ResultAPI, MatchMaking.MatchMakingData) -> Unit) = object : MatchMaking.MatchMakingDataListener {
        override fun onMatchMakingData(result: ResultAPI, data: MatchMaking.MatchMakingData) = on(result, data)
    }

    @Before
    fun start() = StandInServer.start()

    @Test
    fun twoPlayersAskingForTheSameMatchArePaired() {
        play(2001)
        // Alone in match 7, the first player is left waiting.
        assertEquals("matching", request(7, 100).second.matchingStatus)
        play(2002)
        // The point differs from the first player's (120 against 100), yet the second request for
        // match 7 still pairs the two.
        val (result, data) = request(7, 120)
        assertTrue(result.isSuccess)
        assertEquals("matched", data.matchingStatus)
        assertEquals(setOf(2001L, 2002L), data.matchingPlayerInfoList!!.map { it.playerId }.toSet())

        // Back as the first player, the status read must carry the same matchingId the second
        // player was given.
        play(2001)
        val first = answer<MatchMaking.MatchMakingData> { r -> MatchMaking.getRequestingStatus(7, dataListener { _, d -> r(d) }) }
        assertEquals(data.matchingId, first.matchingId)
        assertEquals(MatchMaking.MatchingType.PLAYER.value, first.matchingType)
    }

    @Test
    fun groupsAskingForTheSameMatchAreMatchedAsTeamsAndOnlyTheOwnerKicks() {
        play(3001)
        val code = group { MatchMaking.createGroup(8, 10, null, it) }.second.groupCode
        play(3002)
        // Members are listed owner first, then in join order.
        assertEquals(listOf(3001L, 3002L), group { MatchMaking.joinGroup(8, code, 20, null, it) }.second.memberInfoList!!.map { it.playerId })
        // 3002 is signed in here, so kicking the owner 3001 is refused.
        assertTrue(group { MatchMaking.kickGroupUser(8, 3001, it) }.first.isFailure)

        play(3003)
        group { MatchMaking.createGroup(8, 30, null, it) }
        group { MatchMaking.requestGroupMatching(8, it) }
        play(3001)
        // 3003's group is already waiting for match 8, so the owner's request completes the match.
        val (result, data) = group { MatchMaking.requestGroupMatching(8, it) }
        assertTrue(result.isSuccess)
        assertEquals("matched", data.matchingStatus)
        // The order is checked: the owner's group first, then 3003's.
        assertEquals(listOf(listOf(3001L, 3002L), listOf(3003L)), data.matchingTeamInfoList!!.map { t -> t.playerInfos.map { it.playerId } })
    }
}
