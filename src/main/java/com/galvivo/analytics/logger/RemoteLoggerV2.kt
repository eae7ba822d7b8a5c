package com.galvivo.analytics.logger

import com.galvivo.analytics.AnalyticsLogTransfer
import org.json.JSONObject

/**
 * Remote log: while it is on ([isEnabled]), the SDK's log lines are queued as debug logs
 * (AnalyticsLogTransfer.sendDebugLog) for the analytics server. Lines logged while the debug
 * logs are being queued or sent are not kept.
 */
object RemoteLoggerV2 {
    @Volatile
    var isEnabled = false

    private val inProcess = ThreadLocal.withInitial { 0 }

    fun log(type: String, tag: String, msg: String, isSdkLog: Boolean) {
        if (!isEnabled || inProcess.get() > 0) return
        beginRemoteLoggerProcess()
        try {
            AnalyticsLogTransfer.sendDebugLog(JSONObject().put("type", type).put("tag", tag).put("msg", msg).put("sdk", isSdkLog))
        } finally {
            endRemoteLoggerProcess()
        }
    }

    /** logs between this and [endRemoteLoggerProcess] on this thread are not kept */
    fun beginRemoteLoggerProcess() = inProcess.set(inProcess.get() + 1)

    fun endRemoteLoggerProcess() = inProcess.set((inProcess.get() - 1).coerceAtLeast(0))
}
