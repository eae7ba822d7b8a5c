package com.galvivo.module.interfaces

import com.galvivo.MatchMaking
import com.galvivo.module.HiveModule

/** the MatchMaking module (matchmaking.MatchMakingImpl): matching alone or as a group, on the match-making server */
interface HiveMatchMaking : HiveModule {
    fun requestMatchMaking(matchId: Int, point: Int, extraData: String?, listener: MatchMaking.MatchMakingDataListener)
    fun getRequestingStatus(matchId: Int, listener: MatchMaking.MatchMakingDataListener)
    fun deleteRequesting(matchId: Int, listener: MatchMaking.MatchMakingResultListener)
    fun createGroup(matchId: Int, point: Int, extraData: String?, listener: MatchMaking.MatchMakingGroupDataListener)
    fun joinGroup(matchId: Int, groupCode: String, point: Int, extraData: String?, listener: MatchMaking.MatchMakingGroupDataListener)
    fun leaveGroup(matchId: Int, listener: MatchMaking.MatchMakingResultListener)
    fun kickGroupUser(matchId: Int, targetPlayerId: Long, listener: MatchMaking.MatchMakingGroupDataListener)
    fun getGroupInfoByUser(matchId: Int, listener: MatchMaking.MatchMakingGroupDataListener)
    fun getGroupInfoByGroupCode(groupCode: String, listener: MatchMaking.MatchMakingGroupDataListener)
    fun updateGroupUser(matchId: Int, ready: Boolean, point: Int, extraData: String?, listener: MatchMaking.MatchMakingGroupDataListener)
    fun requestGroupMatching(matchId: Int, listener: MatchMaking.MatchMakingGroupDataListener)
    fun deleteGroupMatching(matchId: Int, listener: MatchMaking.MatchMakingGroupDataListener)

    override fun getVersionInfo(): Map<String, String> = emptyMap()
}
