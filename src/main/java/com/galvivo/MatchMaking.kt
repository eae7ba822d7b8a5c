/*
 * Forwards matchmaking calls, both single-player requests and group operations, to a module looked
 * up by name on first use, and turns its JSON replies into data objects. Each public method hands
 * its arguments and listener to that module; if the module is absent, it calls the listener right
 * away with a library-missing error and a default-valued data object. The data classes parse in
 * two stages: the base constructor reads the shared request and matching fields, then a subclass
 * reads its own fields and, only when the status is "matched", fills result lists and sets
 * matchingType. toJson writes flattened keys such as "requestGameIndex" that differ from the
 * nested input keys, so its output cannot be fed back into the constructors.
 */
package com.galvivo

import com.galvivo.base.DataModel
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HiveMatchMaking
import org.json.JSONArray
import org.json.JSONObject

/**
 * A singleton, so the module lookup behind matchMaking happens at most once for the whole process.
 */
object MatchMaking {

    /**
     * 매치메이킹 요청 데이터
     */
    open class IMatchMakingData() : DataModel() {
        var requestStatus = ""
        var requestTimeUtc = ""

        var matchingStatus = ""
        var matchingId = ""
        /**
         * The base constructor never changes this, so it stays "unknown" unless a subclass finds
         * "privateInfos" or "teamInfos" in a matched reply.
         */
        var matchingType = MatchingType.UNKNOWN.value

        var requestGameIndex = 0
        var requestMatchId = 0

        /**
         * A null object leaves every field at its default. Missing keys give 0 from optInt and an
         * empty string from optString, so a partial reply never throws here.
         */
        constructor(jsonData: JSONObject?) : this() {
            if (jsonData != null) {
                // matchInfo
                jsonData.optJSONObject("matchInfo")?.let { matchInfo ->
                    requestGameIndex = matchInfo.optInt("gameIndex", 0)
                    requestMatchId = matchInfo.optInt("matchId", 0)
                }
                // requestingStatus
                requestStatus = jsonData.optString("requestingStatus")
                // requestingInfo
                jsonData.optJSONObject("requestingInfo")?.let { requestingInfo ->
                    requestTimeUtc = requestingInfo.optString("requestTimeUtc")
                }
                // matchingInfo
                jsonData.optJSONObject("matchingInfo")?.let { matchingInfo ->
                    matchingStatus = matchingInfo.optString("status")
                    matchingId = matchingInfo.optString("matchingId")
                }
            }
        }

        /**
         * Any exception from put is caught by runCatching and dropped, so the object returned
         * keeps only the keys added before the failure. Callers always get a non-null object.
         */
        open fun toJson(): JSONObject {
            val jsonObject = JSONObject()
            runCatching {
                jsonObject.put("requestGameIndex", requestGameIndex)
                jsonObject.put("requestMatchId", requestMatchId)
                jsonObject.put("requestStatus", requestStatus)
                jsonObject.put("requestTimeUtc", requestTimeUtc)
                jsonObject.put("matchingStatus", matchingStatus)
                jsonObject.put("matchingId", matchingId)
                jsonObject.put("matchingType", matchingType)
            }
            return jsonObject
        }
    }

    /**
     * The secondary constructor reads flat "playerId", "point" and "extraData" keys. A null object
     * leaves 0, 0 and an empty string.
     */
    data class MatchingResultPlayerInfo(
        var playerId: Long = 0L,
        var point: Int = 0,
        var extraData: String = ""
    ) {
        constructor(jsonData: JSONObject?) : this() {
            if (jsonData != null) {
                playerId = jsonData.optLong("playerId")
                point = jsonData.optInt("point", 0)
                extraData = jsonData.optString("extraData")
            }
        }
    }

    /**
     * -1 marks a team whose reply had no "teamIndex". The player list is never null, because a
     * missing "playerInfos" array becomes an empty list.
     */
    data class MatchingResultTeamInfo(
        var teamIndex: Int = -1,
        var playerInfos: ArrayList<MatchingResultPlayerInfo> = arrayListOf()
    ) {
        constructor(jsonData: JSONObject?) : this() {
            if (jsonData != null) {
                teamIndex = jsonData.optInt("teamIndex", -1)
                playerInfos = createMatchingPlayerInfoList(jsonData.optJSONArray("playerInfos"))
            }
        }
    }

    /**
     * Group members carry a ready flag that result players lack. A missing "ready" reads as false.
     */
    data class MatchMemberInfo(
        var playerId: Long = 0L,
        var ready: Boolean = false,
        var point: Int = 0,
        var extraData: String = ""
    ) {
        constructor(jsonData: JSONObject?) : this() {
            if (jsonData != null) {
                playerId = jsonData.optLong("playerId")
                ready = jsonData.optBoolean("ready")
                point = jsonData.optInt("point", 0)
                extraData = jsonData.optString("extraData")
            }
        }
    }

    /**
     * 매치메이킹 데이터 (요청)
     */
    class MatchMakingData : IMatchMakingData {
        /**
         * Holds one player's own request: playerId, point and extraData echo what was sent, and
         * the result lists are filled only after a match.
         */
        var requestPlayerId = 0L
        var requestPoint = 0
        var requestExtraData = ""

        /**
         * Both lists stay null unless the status is "matched". Even then at most one is set: the
         * player list when "privateInfos" is present, otherwise the team list when "teamInfos" is
         * present.
         */
        var matchingPlayerInfoList: ArrayList<MatchingResultPlayerInfo>? = null
        var matchingTeamInfoList: ArrayList<MatchingResultTeamInfo>? = null

        constructor() : super()

        /**
         * super(jsonData) runs first, so matchingStatus is already parsed by the time the
         * "matched" check below reads it.
         */
        constructor(jsonData: JSONObject?) : super(jsonData) {
            if (jsonData != null) {
                requestPlayerId = jsonData.optLong("playerId")
                // requestingInfo
                jsonData.optJSONObject("requestingInfo")?.let { requestingInfo ->
                    requestPoint = requestingInfo.optInt("point", 0)
                    requestExtraData = requestingInfo.optString("extraData")
                }
                // Example: matchingInfo
                // {"status":"matched","privateInfos":[{"playerId":7,"point":100}]} gives a
                // one-entry player list and matchingType "player". If both keys are present,
                // "privateInfos" wins and the teams are ignored.
                if (matchingStatus == "matched") {
                    jsonData.optJSONObject("matchingInfo")?.let { matchingInfo ->
                        if (matchingInfo.has("privateInfos")) {
                            // If the key exists but is not an array, optJSONArray returns null,
                            // the list becomes empty, and matchingType is still set.
                            matchingPlayerInfoList = createMatchingPlayerInfoList(matchingInfo.optJSONArray("privateInfos"))
                            matchingType = MatchingType.PLAYER.value
                        } else if (matchingInfo.has("teamInfos")) {
                            matchingTeamInfoList = createMatchingTeamInfoList(matchingInfo.optJSONArray("teamInfos"))
                            matchingType = MatchingType.TEAM.value
                        }
                    }
                }
            }
        }

        /**
         * Adds the request fields to the base keys. A null list is left out entirely, while an
         * empty list is written as [].
         */
        override fun toJson(): JSONObject {
            val jsonObject = super.toJson()
            runCatching {
                jsonObject.put("requestPlayerId", requestPlayerId)
                jsonObject.put("requestPoint", requestPoint)
                jsonObject.put("requestExtraData", requestExtraData)

                matchingPlayerInfoList?.let {
                    val jsonArray = JSONArray()
                    for (info in it) {
                        val playerId = info.playerId
                        val point = info.point
                        val extraData = info.extraData
                        // Each player has its own runCatching, so a failing entry is skipped and
                        // the rest of the array is still built.
                        runCatching {
                            JSONObject().run {
                                put("playerId", playerId)
                                put("point", point)
                                put("extraData", extraData)
                                jsonArray.put(this)
                            }
                        }
                    }
                    jsonObject.put("matchingPlayerInfoList", jsonArray)
                }
                matchingTeamInfoList?.let {
                    val jsonArray = JSONArray()
                    for (info in it) {
                        val teamIndex = info.teamIndex
                        val playerInfos = info.playerInfos
                        // A team object has no runCatching of its own. An exception from its put
                        // goes to the outer runCatching and ends all remaining additions,
                        // including "matchingTeamInfoList".
                        JSONObject().run {
                            put("teamIndex", teamIndex)
                            val playerInfoArray = JSONArray()
                            for (playerInfo in playerInfos) {
                                val playerId = playerInfo.playerId
                                val point = playerInfo.point
                                val extraData = playerInfo.extraData
                                runCatching {
                                    JSONObject().run {
                                        put("playerId", playerId)
                                        put("point", point)
                                        put("extraData", extraData)
                                        playerInfoArray.put(this)
                                    }
                                }
                            }
                            put("playerInfos", playerInfoArray)
                            jsonArray.put(this)
                        }
                    }
                    jsonObject.put("matchingTeamInfoList", jsonArray)
                }
            }
            return jsonObject
        }
    }

    /**
     * 매치메이킹 데이터 (그룹)
     */
    class MatchMakingGroupData : IMatchMakingData {
        /**
         * groupCode and ownerPlayerId are read from the top level of the reply, beside the fields
         * the base constructor reads.
         */
        var groupCode = ""
        var ownerPlayerId = 0L

        /**
         * Once a non-null reply is parsed, memberInfoList is non-null (possibly empty) because the
         * helper never returns null. It stays null only after the no-arg constructor.
         */
        var memberInfoList: ArrayList<MatchMemberInfo>? = null
        var matchingTeamInfoList: ArrayList<MatchingResultTeamInfo>? = null

        constructor() : super()

        constructor(jsonData: JSONObject?) : super(jsonData) {
            if (jsonData != null) {
                groupCode = jsonData.optString("groupCode")
                ownerPlayerId = jsonData.optLong("ownerPlayerId")
                memberInfoList = createMatchMemberInfoList(jsonData.optJSONArray("memberInfos"))
                // Group replies parse only team results. A "privateInfos" key is ignored here, so
                // matchingType stays "unknown" in that case.
                if (matchingStatus == "matched") {
                    jsonData.optJSONObject("matchingInfo")?.let { matchingInfo ->
                        if (matchingInfo.has("teamInfos")) {
                            matchingTeamInfoList = createMatchingTeamInfoList(matchingInfo.optJSONArray("teamInfos"))
                            matchingType = MatchingType.TEAM.value
                        }
                    }
                }
            }
        }

        /**
         * Same layout as MatchMakingData.toJson, except that member entries also carry "ready" and
         * there is no player-result list.
         */
        override fun toJson(): JSONObject {
            val jsonObject = super.toJson()
            runCatching {
                jsonObject.put("groupCode", groupCode)
                jsonObject.put("ownerPlayerId", ownerPlayerId)
                memberInfoList?.let {
                    val jsonArray = JSONArray()
                    for (info in it) {
                        val playerId = info.playerId
                        val ready = info.ready
                        val point = info.point
                        val extraData = info.extraData
                        runCatching {
                            JSONObject().run {
                                put("playerId", playerId)
                                put("ready", ready)
                                put("point", point)
                                put("extraData", extraData)
                                jsonArray.put(this)
                            }
                        }
                    }
                    jsonObject.put("memberInfoList", jsonArray)
                }
                matchingTeamInfoList?.let {
                    val jsonArray = JSONArray()
                    for (info in it) {
                        val teamIndex = info.teamIndex
                        val playerInfos = info.playerInfos
                        JSONObject().run {
                            put("teamIndex", teamIndex)
                            val playerInfoArray = JSONArray()
                            for (playerInfo in playerInfos) {
                                val playerId = playerInfo.playerId
                                val point = playerInfo.point
                                val extraData = playerInfo.extraData
                                runCatching {
                                    JSONObject().run {
                                        put("playerId", playerId)
                                        put("point", point)
                                        put("extraData", extraData)
                                        playerInfoArray.put(this)
                                    }
                                }
                            }
                            put("playerInfos", playerInfoArray)
                            jsonArray.put(this)
                        }
                    }
                    jsonObject.put("matchingTeamInfoList", jsonArray)
                }
            }
            return jsonObject
        }
    }

    /**
     * Only the value string is stored in matchingType and written by toJson; the enum constants
     * themselves are not kept on the data objects.
     */
    enum class MatchingType(val value: String) {
        PLAYER("player"),
        TEAM("team"),
        UNKNOWN("unknown")
    }

    /**
     * Used by the calls that return no data: deleteRequesting and leaveGroup.
     */
    interface MatchMakingResultListener {
        fun onMatchMakingResult(result: ResultAPI)
    }

    /**
     * On the library-missing path, data is a freshly constructed MatchMakingData holding only
     * default values.
     */
    interface MatchMakingDataListener {
        fun onMatchMakingData(result: ResultAPI, data: MatchMakingData)
    }

    interface MatchMakingGroupDataListener {
        fun onMatchMakingGroupData(result: ResultAPI, data: MatchMakingGroupData)
    }

    /**
     * Kotlin's lazy caches its result even when it is null, so a module that registers after the
     * first access is never picked up.
     */
    private val matchMaking: HiveMatchMaking? by lazy {
        loadHiveMatchMaking()
    }

    @JvmStatic
    fun requestMatchMaking(matchId: Int, point: Int, extraData: String?, listener: MatchMakingDataListener) {
        // When matchMaking is null, the listener is called at once on the caller's thread with the
        // error and an empty MatchMakingData.
        matchMaking?.requestMatchMaking(matchId, point, extraData, listener) ?: listener.onMatchMakingData(getLibraryMissingError(), MatchMakingData())
    }

    @JvmStatic
    fun getRequestingStatus(matchId: Int, listener: MatchMakingDataListener) {
        matchMaking?.getRequestingStatus(matchId, listener) ?: listener.onMatchMakingData(getLibraryMissingError(), MatchMakingData())
    }

    @JvmStatic
    fun deleteRequesting(matchId: Int, listener: MatchMakingResultListener) {
        // Error path for deletion: only a ResultAPI is delivered, because this listener type takes
        // no data.
        matchMaking?.deleteRequesting(matchId, listener) ?: listener.onMatchMakingResult(getLibraryMissingError())
    }

    @JvmStatic
    fun createGroup(matchId: Int, point: Int, extraData: String?, listener: MatchMakingGroupDataListener) {
        // The group calls below share one pattern: forward to the module, or report the
        // library-missing error together with a default MatchMakingGroupData.
        matchMaking?.createGroup(matchId, point, extraData, listener) ?: listener.onMatchMakingGroupData(getLibraryMissingError(), MatchMakingGroupData())
    }

    @JvmStatic
    fun joinGroup(matchId: Int, groupCode: String, point: Int, extraData: String?, listener: MatchMakingGroupDataListener) {
        matchMaking?.joinGroup(matchId, groupCode, point, extraData, listener) ?: listener.onMatchMakingGroupData(getLibraryMissingError(), MatchMakingGroupData())
    }

    @JvmStatic
    fun leaveGroup(matchId: Int, listener: MatchMakingResultListener) {
        matchMaking?.leaveGroup(matchId, listener) ?: listener.onMatchMakingResult(getLibraryMissingError())
    }

    @JvmStatic
    fun kickGroupUser(matchId: Int, targetPlayerId: Long, listener: MatchMakingGroupDataListener) {
        // targetPlayerId names the member to remove. The reply is group data, not a bare result.
        matchMaking?.kickGroupUser(matchId, targetPlayerId, listener) ?: listener.onMatchMakingGroupData(getLibraryMissingError(), MatchMakingGroupData())
    }

    @JvmStatic
    fun getGroupInfoByUser(matchId: Int, listener: MatchMakingGroupDataListener) {
        matchMaking?.getGroupInfoByUser(matchId, listener) ?: listener.onMatchMakingGroupData(getLibraryMissingError(), MatchMakingGroupData())
    }

    @JvmStatic
    fun getGroupInfoByGroupCode(groupCode: String, listener: MatchMakingGroupDataListener) {
        // The only group lookup keyed by groupCode instead of matchId.
        matchMaking?.getGroupInfoByGroupCode(groupCode, listener) ?: listener.onMatchMakingGroupData(getLibraryMissingError(), MatchMakingGroupData())
    }

    @JvmStatic
    fun updateGroupUser(matchId: Int, ready: Boolean, point: Int, extraData: String?, listener: MatchMakingGroupDataListener) {
        // Sends the caller's ready flag, point and extraData, which correspond to the fields that
        // MatchMemberInfo parses.
        matchMaking?.updateGroupUser(matchId, ready, point, extraData, listener) ?: listener.onMatchMakingGroupData(getLibraryMissingError(), MatchMakingGroupData())
    }

    @JvmStatic
    fun requestGroupMatching(matchId: Int, listener: MatchMakingGroupDataListener) {
        matchMaking?.requestGroupMatching(matchId, listener) ?: listener.onMatchMakingGroupData(getLibraryMissingError(), MatchMakingGroupData())
    }

    @JvmStatic
    fun deleteGroupMatching(matchId: Int, listener: MatchMakingGroupDataListener) {
        matchMaking?.deleteGroupMatching(matchId, listener) ?: listener.onMatchMakingGroupData(getLibraryMissingError(), MatchMakingGroupData())
    }

    /**
     * A null array gives an empty list. An element that is not an object makes optJSONObject
     * return null, so that entry gets defaults. Example: [{"playerId":5},"x"] gives two entries,
     * the second with playerId 0.
     */
    private fun createMatchingPlayerInfoList(jsonData: JSONArray?): ArrayList<MatchingResultPlayerInfo> {
        return if (jsonData != null) {
            val matchingPlayerInfoList = arrayListOf<MatchingResultPlayerInfo>()
            val length = jsonData.length()
            for (i in 0 until length) {
                val matchingPlayerInfo = MatchingResultPlayerInfo(jsonData.optJSONObject(i))
                matchingPlayerInfoList.add(matchingPlayerInfo)
            }
            matchingPlayerInfoList
        } else {
            arrayListOf()
        }
    }

    /**
     * Same rules as the player helper. A non-object element becomes a team with index -1 and no
     * players.
     */
    private fun createMatchingTeamInfoList(jsonData: JSONArray?): ArrayList<MatchingResultTeamInfo> {
        return if (jsonData != null) {
            val matchingTeamInfoList = arrayListOf<MatchingResultTeamInfo>()
            val length = jsonData.length()
            for (i in 0 until length) {
                val matchingTeamInfo = MatchingResultTeamInfo(jsonData.optJSONObject(i))
                matchingTeamInfoList.add(matchingTeamInfo)
            }
            matchingTeamInfoList
        } else {
            arrayListOf()
        }
    }

    /**
     * Same rules again. A non-object element becomes a member with ready false and playerId 0.
     */
    private fun createMatchMemberInfoList(jsonData: JSONArray?): ArrayList<MatchMemberInfo> {
        return if (jsonData != null) {
            val memberInfoList = arrayListOf<MatchMemberInfo>()
            val length = jsonData.length()
            for (i in 0 until length) {
                val memberInfo = MatchMemberInfo(jsonData.optJSONObject(i))
                memberInfoList.add(memberInfo)
            }
            memberInfoList
        } else {
            arrayListOf()
        }
    }

    /**
     * Looks the module up by the interface's fully qualified class name. The safe cast gives null
     * both when nothing is registered and when the object found has another type.
     */
    private fun loadHiveMatchMaking(): HiveMatchMaking? =
        HiveModuleManager.getHiveModule(HiveMatchMaking::class.java.name) as? HiveMatchMaking

    /**
     * Shared by every fallback path: code -13 with Code.CommonLibraryMissing.
     */
    private fun getLibraryMissingError(): ResultAPI = ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "MatchMaking library missing.")
}
