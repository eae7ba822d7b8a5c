/*
 * Stand-in for the chat server's REST part (channels, members, blocks, socket tokens): keeps its
 * channels, their members and each player's blocks, in memory. The chat socket itself is not rebuilt.
 */
package com.galvivo.standin

import org.json.JSONArray
import org.json.JSONObject

internal object ChatRoutes {
    private class Channel(val id: String, val name: String, val type: String, val owner: String, val password: String, val max: Int) {
        val members = LinkedHashSet<String>()
        fun info() = JSONObject().put("channelId", id).put("channelName", name).put("type", type).put("owner", owner)
            .put("maxMemberCount", max).put("memberCount", members.size)
        fun memberList() = JSONArray(members.map { JSONObject().put("playerId", it) })
    }

    private val channels = LinkedHashMap<String, Channel>()
    private val blocks = HashMap<String, LinkedHashSet<String>>()

    private fun ok(data: JSONObject = JSONObject()) = StandInServer.Answer(JSONObject().put("code", 0).put("message", "success").put("data", data))
    private fun fail(code: Int, message: String) = StandInServer.Answer(JSONObject().put("code", code).put("message", message))

    private fun channel(call: StandInServer.Call, id: String, action: String?): StandInServer.Answer {
        val channel = channels[id] ?: return fail(404, "no such channel")
        val player = call.body.optString("playerId")
        return when {
            action == null && call.method == "GET" -> ok(JSONObject().put("info", channel.info()).put("members", channel.memberList()))
            action == null -> { channels.remove(id); ok() }
            action == "members" -> ok(JSONObject().put("members", channel.memberList()))
            action == "enter" -> when {
                channel.password.isNotEmpty() && channel.password != call.body.optString("password") -> fail(403, "wrong password")
                player !in channel.members && channel.members.size >= channel.max -> fail(409, "channel is full")
                else -> { channel.members += player; ok(channel.info()) }
            }
            action == "exit" -> { channel.members -= player; ok(channel.info()) }
            else -> fail(404, "unknown path")
        }
    }

    private fun handle(call: StandInServer.Call, parts: List<String>): StandInServer.Answer = when {
        parts[0] == "users" && parts.getOrNull(2) == "hive-token" ->
            ok(JSONObject().put("gameIndex", 0).put("socketAddress", "ws://localhost:${StandInServer.PORT}/hivechat/socket").put("token", "chat-${parts[1]}-${System.nanoTime()}"))
        parts.getOrNull(2) == "channel" -> {
            val id = call.body.optString("channelId")
            if (id.isBlank() || id in channels) fail(409, "channel id taken or missing")
            else {
                val owner = call.body.optString("playerId")
                val channel = Channel(id, call.body.optString("channelName"), call.body.optString("type"), owner,
                    call.body.optString("password").takeUnless { it == "null" } ?: "", call.body.optInt("maxMemberCount", 100))
                channel.members += owner
                channels[id] = channel
                ok(channel.info())
            }
        }
        parts.getOrNull(2) == "channels" && parts.size == 3 -> {
            // the query's type, when given, filters the list
            val type = call.query?.split('&')?.firstOrNull { it.startsWith("type=") }?.substringAfter('=')
            val list = channels.values.filter { type == null || it.type.equals(type, ignoreCase = true) }
            ok(JSONObject().put("content", JSONArray(list.map { it.info() })).put("page", JSONObject().put("totalElements", list.size)))
        }
        parts.getOrNull(2) == "channels" -> channel(call, parts[3], parts.getOrNull(4))
        parts.getOrNull(2) == "users" -> {
            val player = parts[3]
            val mine = blocks.getOrPut(player) { LinkedHashSet() }
            when (parts.getOrNull(4)) {
                "block" -> { if (call.method == "DELETE") mine -= parts[5] else mine += parts[5]; ok() }
                "blocks" -> ok(JSONObject().put("blockedUsers", JSONArray(mine.map { JSONObject().put("playerId", it) })))
                "channels" -> ok(JSONObject().put("channels", JSONArray(channels.values.filter { player in it.members }.map { it.info() })))
                else -> fail(404, "unknown path")
            }
        }
        else -> fail(404, "unknown path")
    }

    fun register() {
        StandInServer.route("/hivechat/client/v1/*", StandInServer.Envelope.PLAIN) { call ->
            synchronized(this) { handle(call, call.path.removePrefix("/hivechat/client/v1/").split('/')) }
        }
    }
}
