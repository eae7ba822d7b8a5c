/*
 * Stand-in for the match-making server: players who ask for the same match are paired, and groups
 * that ask for the same match are paired as teams, in memory. A player is known by the access
 * token it sends: one the sign-in stand-in (AuthRoutes) issued, or one whose player id it learnt from
 * the bodies sent with it.
 */
package com.galvivo.standin

import org.json.JSONArray
import org.json.JSONObject

internal object MatchMakingRoutes {
    private class Entry(val playerId: Long, var point: Int, var extraData: String, var ready: Boolean = false)
    private class Request(val entry: Entry, val time: String, var matchingId: String? = null, var others: List<Entry> = emptyList())
    private class Group(val code: String, val matchId: Int, var owner: Long, val members: LinkedHashMap<Long, Entry> = LinkedHashMap(),
                        var requested: Boolean = false, var matchingId: String? = null, var teams: List<List<Entry>> = emptyList())

    private val players = HashMap<String, Long>()
    private val requests = HashMap<Int, LinkedHashMap<Long, Request>>()
    private val groups = LinkedHashMap<String, Group>()
    private var next = 0

    private fun ok(json: JSONObject) = StandInServer.Answer(json)
    private fun fail(status: Int, reason: String) = StandInServer.Answer(JSONObject().put("code", status).put("reason", reason), status)

    private fun Entry.toJson() = JSONObject().put("playerId", playerId).put("point", point).put("extraData", extraData)
    private fun teamsJson(teams: List<List<Entry>>) = JSONArray(teams.mapIndexed { i, team ->
        JSONObject().put("teamIndex", i).put("playerInfos", JSONArray(team.map { it.toJson() }))
    })

    private fun requestJson(matchId: Int, playerId: Long, request: Request?) = JSONObject()
        .put("playerId", playerId)
        .put("matchInfo", JSONObject().put("gameIndex", 0).put("matchId", matchId))
        .put("requestingStatus", if (request == null) "none" else "requested")
        .apply {
            request ?: return@apply
            put("requestingInfo", JSONObject().put("requestTimeUtc", request.time).put("point", request.entry.point).put("extraData", request.entry.extraData))
            put("matchingInfo", JSONObject().put("status", if (request.matchingId == null) "matching" else "matched").put("matchingId", request.matchingId ?: "")
                .apply { if (request.matchingId != null) put("privateInfos", JSONArray((listOf(request.entry) + request.others).map { it.toJson() })) })
        }

    private fun groupJson(group: Group) = JSONObject()
        .put("groupCode", group.code)
        .put("ownerPlayerId", group.owner)
        .put("memberInfos", JSONArray(group.members.values.map { it.toJson().put("ready", it.ready) }))
        .put("matchInfo", JSONObject().put("gameIndex", 0).put("matchId", group.matchId))
        .put("requestingStatus", if (group.requested) "requested" else "none")
        .put("matchingInfo", JSONObject().put("status", when { group.matchingId != null -> "matched"; group.requested -> "matching"; else -> "none" })
            .put("matchingId", group.matchingId ?: "")
            .apply { if (group.matchingId != null) put("teamInfos", teamsJson(group.teams)) })

    private fun entry(playerId: Long, body: JSONObject) = Entry(playerId, body.optInt("point"), body.optString("extraData").takeUnless { it == "null" } ?: "")

    private fun groupOf(matchId: Int, playerId: Long) = groups.values.firstOrNull { it.matchId == matchId && playerId in it.members }

    private fun handle(call: StandInServer.Call, parts: List<String>): StandInServer.Answer {
        val token = call.headers["x-access-token"] ?: ""
        call.body.optLong("playerId").takeIf { it != 0L }?.let { players[token] = it }
        val player = players[token] ?: AuthRoutes.accessTokens[token] ?: return fail(401, "unknown player")
        if (parts[0] == "groups") return groups[parts.getOrNull(1)]?.let { ok(groupJson(it)) } ?: fail(404, "no such group")
        val matchId = parts[1].toInt()
        val rest = parts.drop(2).joinToString("/")
        val waiting = requests.getOrPut(matchId) { LinkedHashMap() }
        return when {
            rest == "request" && call.method == "POST" -> {
                val request = Request(entry(player, call.body), System.currentTimeMillis().toString())
                waiting.values.firstOrNull { it.matchingId == null && it.entry.playerId != player }?.let { other ->
                    val id = "m${++next}"
                    request.matchingId = id; request.others = listOf(other.entry)
                    other.matchingId = id; other.others = listOf(request.entry)
                }
                waiting[player] = request
                ok(requestJson(matchId, player, request))
            }
            rest == "request" && call.method == "GET" -> ok(requestJson(matchId, player, waiting[player]))
            rest == "request" -> waiting.remove(player)?.let { ok(JSONObject()) } ?: fail(404, "not requesting")
            rest == "group" && call.method == "POST" -> {
                if (groupOf(matchId, player) != null) return fail(409, "already in a group")
                val group = Group("G${100000 + ++next}", matchId, player).apply { members[player] = entry(player, call.body) }
                groups[group.code] = group
                ok(groupJson(group))
            }
            rest == "group" && call.method == "GET" -> groupOf(matchId, player)?.let { ok(groupJson(it)) } ?: fail(404, "not in a group")
            rest == "group" -> {
                val group = groupOf(matchId, player) ?: return fail(404, "not in a group")
                group.members.remove(player)
                if (group.members.isEmpty()) groups.remove(group.code) else if (group.owner == player) group.owner = group.members.keys.first()
                ok(JSONObject())
            }
            rest == "group/memberinfo" -> {
                val group = groupOf(matchId, player) ?: return fail(404, "not in a group")
                group.members[player] = entry(player, call.body).apply { ready = call.body.optBoolean("ready") }
                ok(groupJson(group))
            }
            rest == "group/request" -> {
                val group = groupOf(matchId, player) ?: return fail(404, "not in a group")
                if (call.method == "POST") {
                    group.requested = true
                    groups.values.firstOrNull { it !== group && it.matchId == matchId && it.requested && it.matchingId == null }?.let { other ->
                        val id = "m${++next}"
                        val teams = listOf(group.members.values.toList(), other.members.values.toList())
                        listOf(group, other).forEach { it.matchingId = id; it.teams = teams }
                    }
                } else {
                    group.requested = false; group.matchingId = null; group.teams = emptyList()
                }
                ok(groupJson(group))
            }
            rest.startsWith("group/members/") -> {
                val group = groupOf(matchId, player) ?: return fail(404, "not in a group")
                if (group.owner != player) return fail(403, "only the group's owner kicks")
                group.members.remove(rest.substringAfterLast('/').toLong()) ?: return fail(404, "no such member")
                ok(groupJson(group))
            }
            rest.startsWith("group/") && call.method == "POST" -> {
                val group = groups[rest.substringAfter('/')]?.takeIf { it.matchId == matchId } ?: return fail(404, "no such group")
                if (groupOf(matchId, player) != null) return fail(409, "already in a group")
                group.members[player] = entry(player, call.body)
                ok(groupJson(group))
            }
            else -> fail(404, "unknown path")
        }
    }

    fun register() {
        listOf("matchmakings", "groups").forEach { kind ->
            StandInServer.route("/matchmaking/client/$kind/*", StandInServer.Envelope.PLAIN) { call ->
                synchronized(this) { handle(call, call.path.removePrefix("/matchmaking/client/").split('/')) }
            }
        }
    }
}
