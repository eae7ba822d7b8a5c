package com.galvivo.core

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Core log sink: core and protocol logs (coreLog, protocolLog) and service logs (v/d/i/w/e),
 * each filtered by its own level, written to logcat and handed to the listeners.
 */
object Logger {
    private const val TAG = "HiveCore"

    enum class LogType(val value: Int) {
        Verbose(Log.VERBOSE),
        Debug(Log.DEBUG),
        Info(Log.INFO),
        Warning(Log.WARN),
        Error(Log.ERROR),
        None(Int.MAX_VALUE)
    }

    /**
     * @property coreLog lowest level printed for core and protocol logs
     * @property serviceLog lowest level printed for service logs
     */
    data class LogFilter(var coreLog: LogType = LogType.Warning, var serviceLog: LogType = LogType.Debug)

    interface OnLoggerListener {
        fun onLogEvent(type: LogType, tag: String, message: String)
    }

    private val listeners = CopyOnWriteArrayList<OnLoggerListener>()

    var logFilter: LogFilter = LogFilter()

    /** false turns every log off (Configuration.useLog). */
    var logEnable: Boolean = true

    val coreLogEnable: Boolean
        get() = logEnable && logFilter.coreLog.value <= LogType.Debug.value

    /** prints every network request and response, whatever each request says. */
    var debugNetworkLog: Boolean = false

    fun addListener(listener: OnLoggerListener?) {
        listener?.let { listeners.addIfAbsent(it) }
    }

    fun removeListener(listener: OnLoggerListener?) {
        listener?.let { listeners.remove(it) }
    }

    fun coreLog(message: String, type: LogType = LogType.Debug) = write(type, logFilter.coreLog, TAG, message)

    @JvmName("coreLogOf")
    fun String.coreLog(type: LogType) = coreLog(this, type)

    fun protocolLog(message: String, type: LogType) = write(type, logFilter.coreLog, "$TAG/Protocol", message)

    fun v(message: String) = v(TAG, message)
    fun v(tag: String, message: String) = write(LogType.Verbose, logFilter.serviceLog, tag, message)
    fun d(message: String) = d(TAG, message)
    fun d(tag: String, message: String) = write(LogType.Debug, logFilter.serviceLog, tag, message)
    fun i(message: String) = i(TAG, message)
    fun i(tag: String, message: String) = write(LogType.Info, logFilter.serviceLog, tag, message)
    fun w(message: String) = w(TAG, message)
    fun w(tag: String, message: String) = write(LogType.Warning, logFilter.serviceLog, tag, message)
    fun e(message: String) = e(TAG, message)
    fun e(tag: String, message: String) = write(LogType.Error, logFilter.serviceLog, tag, message)

    private fun write(type: LogType, level: LogType, tag: String, message: String) {
        if (!logEnable || type.value < level.value) return
        Log.println(type.value, tag, message)
        listeners.forEach { it.onLogEvent(type, tag, message) }
    }
}
