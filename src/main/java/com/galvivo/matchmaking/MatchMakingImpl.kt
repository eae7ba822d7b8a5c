package com.galvivo.matchmaking

import com.galvivo.MatchMaking.MatchMakingData
import com.galvivo.MatchMaking.MatchMakingDataListener
import com.galvivo.MatchMaking.MatchMakingGroupData
import com.galvivo.MatchMaking.MatchMakingGroupDataListener
import com.galvivo.MatchMaking.MatchMakingResultListener
import com.galvivo.ResultAPI
import com.galvivo.core.HiveKeys
import com.galvivo.module.interfaces.HiveMatchMaking
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.matchmaking.CreateGroup
import com.galvivo.protocol.matchmaking.DeleteGroupMatching
import com.galvivo.protocol.matchmaking.DeleteMatching
import com.galvivo.protocol.matchmaking.GetGroupInfoByGroupCode
import com.galvivo.protocol.matchmaking.GetGroupInfoByUser
import com.galvivo.protocol.matchmaking.GetMatchingStatus
import com.galvivo.protocol.matchmaking.JoinGroup
import com.galvivo.protocol.matchmaking.KickGroupUser
import com.galvivo.protocol.matchmaking.LeaveGroup
import com.galvivo.protocol.matchmaking.RequestGroupMatching
import com.galvivo.protocol.matchmaking.RequestMatchMaking
import com.galvivo.protocol.matchmaking.UpdateGroupUser
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.protocol.matchmaking.MatchMaking as MatchMakingRequest

/** match making over protocol/matchmaking, as the signed-in player (its access token) */
internal object MatchMakingImpl : HiveMatchMaking {

    /** sends [T] for [matchId] with [params]; [done] gets the result and the answer's data */
    private inline fun <reified T : MatchMakingRequest> send(
        matchId: Int,
        params: Map<HiveKeys, Any?> = emptyMap(),
        crossinline setup: (T) -> Unit = {},
        crossinline response: (T) -> MatchMakingRequest.MatchMakingResponse,
        crossinline done: (ResultAPI, org.json.JSONObject?) -> Unit
    ) {
        val account = HiveLifecycle.account
        Protocol { T::class.java.getDeclaredConstructor().newInstance().also { it.matchId = matchId; setup(it) } }.apply {
            setOauthToken(account.oauthToken)
            setParam(HiveKeys.KEY_playerId, account.vid?.toLongOrNull())
            params.forEach { (key, value) -> setParam(key, value) }
        }.request {
            val answer = response(it)
            done(if (answer.isSuccess) ResultAPI() else ResultAPI(-8, ResultAPI.Code.CommonUnknown, "[${answer.msgCode}] ${answer.msg}"), answer.data)
        }
    }

    private fun entry(point: Int, extraData: String?) = mapOf(HiveKeys.KEY_point to point, HiveKeys.KEY_extraData to extraData)

    override fun requestMatchMaking(matchId: Int, point: Int, extraData: String?, listener: MatchMakingDataListener) =
        send<RequestMatchMaking>(matchId, entry(point, extraData), response = { it.response }) { r, d -> listener.onMatchMakingData(r, MatchMakingData(d)) }

    override fun getRequestingStatus(matchId: Int, listener: MatchMakingDataListener) =
        send<GetMatchingStatus>(matchId, response = { it.response }) { r, d -> listener.onMatchMakingData(r, MatchMakingData(d)) }

    override fun deleteRequesting(matchId: Int, listener: MatchMakingResultListener) =
        send<DeleteMatching>(matchId, response = { it.response }) { r, _ -> listener.onMatchMakingResult(r) }

    override fun createGroup(matchId: Int, point: Int, extraData: String?, listener: MatchMakingGroupDataListener) =
        send<CreateGroup>(matchId, entry(point, extraData), response = { it.response }) { r, d -> listener.onMatchMakingGroupData(r, MatchMakingGroupData(d)) }

    override fun joinGroup(matchId: Int, groupCode: String, point: Int, extraData: String?, listener: MatchMakingGroupDataListener) =
        send<JoinGroup>(matchId, entry(point, extraData), { it.groupCode = groupCode }, { it.response }) { r, d -> listener.onMatchMakingGroupData(r, MatchMakingGroupData(d)) }

    override fun leaveGroup(matchId: Int, listener: MatchMakingResultListener) =
        send<LeaveGroup>(matchId, response = { it.response }) { r, _ -> listener.onMatchMakingResult(r) }

    override fun kickGroupUser(matchId: Int, targetPlayerId: Long, listener: MatchMakingGroupDataListener) =
        send<KickGroupUser>(matchId, setup = { it.targetPlayerId = targetPlayerId }, response = { it.response }) { r, d -> listener.onMatchMakingGroupData(r, MatchMakingGroupData(d)) }

    override fun getGroupInfoByUser(matchId: Int, listener: MatchMakingGroupDataListener) =
        send<GetGroupInfoByUser>(matchId, response = { it.response }) { r, d -> listener.onMatchMakingGroupData(r, MatchMakingGroupData(d)) }

    override fun getGroupInfoByGroupCode(groupCode: String, listener: MatchMakingGroupDataListener) =
        send<GetGroupInfoByGroupCode>(0, setup = { it.groupCode = groupCode }, response = { it.response }) { r, d -> listener.onMatchMakingGroupData(r, MatchMakingGroupData(d)) }

    override fun updateGroupUser(matchId: Int, ready: Boolean, point: Int, extraData: String?, listener: MatchMakingGroupDataListener) =
        send<UpdateGroupUser>(matchId, entry(point, extraData) + (HiveKeys.KEY_ready to ready), response = { it.response }) { r, d -> listener.onMatchMakingGroupData(r, MatchMakingGroupData(d)) }

    override fun requestGroupMatching(matchId: Int, listener: MatchMakingGroupDataListener) =
        send<RequestGroupMatching>(matchId, response = { it.response }) { r, d -> listener.onMatchMakingGroupData(r, MatchMakingGroupData(d)) }

    override fun deleteGroupMatching(matchId: Int, listener: MatchMakingGroupDataListener) =
        send<DeleteGroupMatching>(matchId, response = { it.response }) { r, d -> listener.onMatchMakingGroupData(r, MatchMakingGroupData(d)) }
}
