/*
 * Stand-in for the data-store server: keeps each player's key-value data, in memory.
 */
package com.galvivo.standin

import org.json.JSONObject

internal object DataStoreRoutes {
    /** player id -> (key -> value) */
    private val data = HashMap<String, MutableMap<String, String>>()

    private fun answer(data: Map<String, String>) =
        StandInServer.Answer(JSONObject().put("msg_code", 0).put("msg", "success").put("data", JSONObject(data)))

    private fun route(path: String, handler: (player: String, body: JSONObject) -> StandInServer.Answer) =
        StandInServer.route("/datastore/users/$path", StandInServer.Envelope.PLAIN) { call ->
            val player = call.body.optString("player_id")
            if (player.isBlank()) StandInServer.Answer(JSONObject().put("msg_code", 401).put("msg", "player_id is missing"))
            else synchronized(data) { handler(player, call.body) }
        }

    fun register() {
        route("insert") { player, body ->
            val given = body.optJSONObject("data") ?: JSONObject()
            val mine = data.getOrPut(player) { LinkedHashMap() }
            given.keys().forEach { mine[it] = given.optString(it) }
            answer(mine)
        }
        route("get") { player, body ->
            val key = body.optString("data_key")
            answer(data[player]?.filterKeys { it == key } ?: emptyMap())
        }
        route("get/userkey") { player, _ -> answer(data[player] ?: emptyMap()) }
        route("get/datakey") { _, body ->
            val key = body.optString("data_key")
            answer(data.mapNotNull { (player, values) -> values[key]?.let { player to it } }.toMap())
        }
    }
}
