/*
 * Stand-in for the push server: answers the game's Firebase project and keeps the tokens and the
 * push consent it is sent, in memory.
 */
package com.galvivo.standin

import org.json.JSONObject

internal object PushRoutes {
    /** the last registration of each device token */
    val tokens = LinkedHashMap<String, JSONObject>()

    /** the Firebase project the stand-in server hands out for every game */
    private val project = JSONObject()
        .put("sender_id", "100000000001")
        .put("api_key", "standin-api-key")
        .put("project_id", "standin-project")
        .put("application_id", "1:100000000001:android:0000000000000001")

    private fun ok(data: JSONObject = JSONObject()) = StandInServer.Answer(JSONObject().put("result_code", 0).put("result_msg", "success").put("data", data))

    fun register() {
        StandInServer.route("/pushv4/push/apps/fcm/info", StandInServer.Envelope.PLAIN) { ok(project) }
        StandInServer.route("/pushv4/push/2/tokens", StandInServer.Envelope.PLAIN) { call ->
            val token = call.body.optString("device_token")
            if (token.isBlank()) return@route StandInServer.Answer(JSONObject().put("result_code", 400).put("result_msg", "no token"))
            synchronized(tokens) { tokens[token] = call.body }
            ok()
        }
        StandInServer.route("/pushv4/push/agreement/info", StandInServer.Envelope.PLAIN) { call ->
            val did = call.body.optString("did")
            val known = synchronized(tokens) { tokens.values.lastOrNull { it.optString("did") == did } }
            ok(known?.let { JSONObject().put("agree_notice", it.optBoolean("agree_notice")).put("agree_night", it.optBoolean("agree_night")) } ?: JSONObject())
        }
    }
}
