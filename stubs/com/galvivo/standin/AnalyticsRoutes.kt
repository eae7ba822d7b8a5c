/*
 * Stand-in for the analytics servers (log collection and concurrent-user counting): keeps what it
 * is sent, in memory.
 */
package com.galvivo.standin

import org.json.JSONArray
import org.json.JSONObject

internal object AnalyticsRoutes {
    /** every log received, in order */
    val logs = JSONArray()

    /** the number of concurrent-user reports received */
    var ccuReports = 0

    fun register() {
        StandInServer.route("/analytics/v1/recv", StandInServer.Envelope.PLAIN) { call ->
            val received = call.body.optJSONArray("logBody") ?: JSONArray()
            synchronized(logs) { for (i in 0 until received.length()) logs.put(received.get(i)) }
            StandInServer.Answer(JSONObject().put("result_code", 0).put("received", received.length()))
        }
        listOf("/activeccu/ccu3", "/standbyccu/ccu3").forEach { path ->
            StandInServer.route(path, StandInServer.Envelope.PLAIN) {
                synchronized(this) { ccuReports++ }
                StandInServer.Answer(JSONObject().put("result_code", 0))
            }
        }
    }
}
