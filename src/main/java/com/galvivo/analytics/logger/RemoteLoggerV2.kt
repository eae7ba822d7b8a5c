package com.galvivo.analytics.logger

import java.util.concurrent.ConcurrentLinkedQueue
import org.json.JSONObject

/**
 * Remote log: while the servers have turned it on for this device ([enable]), the SDK's log lines
 * are kept to be sent. Lines logged while the log itself is being sent are not kept.
 */
object RemoteLoggerV2 {
    private const val MAX_LINES = 1000

    private val lines = ConcurrentLinkedQueue<JSONObject>()
    private val inProcess = ThreadLocal.withInitial { 0 }

    /** until this time (ms) remote logging is on */
    @Volatile
    private var enabledUntil = 0L

    val isEnabled: Boolean get() = System.currentTimeMillis() < enabledUntil

    /** turns remote logging on for [minutes] minutes (0 turns it off) */
    fun enable(minutes: Int) {
        enabledUntil = if (minutes > 0) System.currentTimeMillis() + minutes * 60_000L else 0L
        if (minutes <= 0) lines.clear()
    }

    fun log(type: String, tag: String, msg: String, isSdkLog: Boolean) {
        if (!isEnabled || inProcess.get() > 0) return
        lines.offer(JSONObject().put("type", type).put("tag", tag).put("msg", msg).put("sdk", isSdkLog).put("time", System.currentTimeMillis()))
        while (lines.size > MAX_LINES) lines.poll()
    }

    /** the lines kept so far, taken out */
    fun drain(): List<JSONObject> = generateSequence { lines.poll() }.toList()

    /** logs between this and [endRemoteLoggerProcess] on this thread are not kept */
    fun beginRemoteLoggerProcess() = inProcess.set(inProcess.get() + 1)

    fun endRemoteLoggerProcess() = inProcess.set((inProcess.get() - 1).coerceAtLeast(0))
}
