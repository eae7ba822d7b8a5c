/*
 * Stand-in for the Hive social server (socialapi): keeps the social services each player connected
 * (social/connect), in memory.
 */
package com.galvivo.standin

import org.json.JSONArray
import org.json.JSONObject

internal object SocialRoutes {
    /** player (vid) -> service type -> the service's token */
    private val connections = HashMap<String, LinkedHashMap<String, String>>()

    fun register() {
        StandInServer.route("/socialapi/social/connect", StandInServer.Envelope.PLAIN) { call ->
            val vid = call.body.optString("vid")
            val service = call.body.optString("service_type")
            if (vid.isBlank() || vid == "null" || service.isBlank()) {
                return@route StandInServer.Answer(JSONObject().put("error_code", -9).put("error_msg", "sign in and name the service"))
            }
            val mine = synchronized(connections) {
                connections.getOrPut(vid) { LinkedHashMap() }.also { it[service] = call.body.optString("token") }.keys.toList()
            }
            StandInServer.Answer(JSONObject().put("error_code", 0).put("error_msg", "").put("connected", JSONArray(mine)))
        }
    }
}
