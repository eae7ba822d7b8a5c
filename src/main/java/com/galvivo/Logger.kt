package com.galvivo

import com.galvivo.logger.LoggerImpl
import com.galvivo.core.Logger as CoreLogger

/**
 * The SDK's log, as the game calls it.
 */
object Logger {
    enum class LogType { Verbose, Debug, Info, Warning, Error }

    /**
     * @property coreLog lowest level printed of the SDK's core and network logs
     * @property serviceLog lowest level printed of the SDK's service logs
     */
    class LogFilter {
        var coreLog: LogType = LogType.Warning
        var serviceLog: LogType = LogType.Debug

        fun toCoreLogFilter(): CoreLogger.LogFilter =
            CoreLogger.LogFilter(CoreLogger.LogType.valueOf(coreLog.name), CoreLogger.LogType.valueOf(serviceLog.name))

        companion object {
            fun fromCoreLogFilter(coreFilter: CoreLogger.LogFilter): LogFilter = LogFilter().apply {
                coreLog = toLogType(coreFilter.coreLog)
                serviceLog = toLogType(coreFilter.serviceLog)
            }

            private fun toLogType(type: CoreLogger.LogType): LogType =
                LogType.values().firstOrNull { it.name == type.name } ?: LogType.Error
        }
    }

    @JvmStatic fun v(tag: String?, msg: String?) = LoggerImpl.v(tag, msg)
    @JvmStatic fun d(tag: String?, msg: String?) = LoggerImpl.d(tag, msg)
    @JvmStatic fun d(msg: String?) = LoggerImpl.d(msg)
    @JvmStatic fun i(tag: String?, msg: String?) = LoggerImpl.i(tag, msg)
    @JvmStatic fun w(tag: String?, msg: String?) = LoggerImpl.w(tag, msg)
    @JvmStatic fun w(msg: String?) = LoggerImpl.w(msg)
    @JvmStatic fun e(tag: String?, msg: String?) = LoggerImpl.e(tag, msg)

    @JvmStatic fun getLogFilter(): LogFilter = LoggerImpl.logFilter

    @JvmStatic fun setLogFilter(logFilter: LogFilter) {
        LoggerImpl.logFilter = logFilter
    }
}
