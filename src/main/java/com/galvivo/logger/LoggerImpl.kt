/*
 * Wraps the core Logger and RemoteLoggerV2 in one object that sends each message to local output,
 * remote output or both. Every level helper, in plain, L and R forms, goes through the
 * String-typed logBase. logBase fixes the tag, appends the first stack frame outside the logging
 * classes, and then writes to the chosen targets. The API trace helpers use the pseudo-level
 * "Trace", which is written locally as Info under a "T/"-prefixed tag and remotely as "T". The
 * filter lives only in the core Logger, and this object keeps just the one listener it registered.
 */
package com.galvivo.logger

import com.galvivo.Logger.LogFilter
import com.galvivo.Logger.LogType
import com.galvivo.analytics.logger.RemoteLoggerV2
import com.galvivo.core.Logger
import com.galvivo.core.Logger.OnLoggerListener
import com.galvivo.core.Logger.LogType as CoreLogType
import kotlin.jvm.JvmStatic

object LoggerImpl {
    /**
     * Has no backing field: each read converts the core Logger's current filter, and each write
     * converts the value and stores it there.
     */
    var logFilter: LogFilter
        get() = LogFilter.fromCoreLogFilter(Logger.logFilter)
        set(value) { Logger.logFilter = value.toCoreLogFilter() }

    /**
     * Holds the adapter registered by setLoggerListener so that removeLoggerListener can
     * unregister that exact object; it is null when none is registered.
     */
    private var onLoggerListener: OnLoggerListener? = null

    fun setLoggerListener(listener: (type: LogType, tag: String, message: String) -> Unit) {
        // Unregisters any earlier adapter first, so a second call replaces the listener instead of
        // leaving two registered and delivering each event twice.
        removeLoggerListener()
        onLoggerListener = object : OnLoggerListener {
            override fun onLogEvent(type: CoreLogType, tag: String, message: String) {
                // Maps core levels one-to-one onto this package's LogType; any other core level is
                // dropped without calling the listener.
                when (type) {
                    CoreLogType.Verbose -> listener(LogType.Verbose, tag, message)
                    CoreLogType.Debug -> listener(LogType.Debug, tag, message)
                    CoreLogType.Info -> listener(LogType.Info, tag, message)
                    CoreLogType.Warning -> listener(LogType.Warning, tag, message)
                    CoreLogType.Error -> listener(LogType.Error, tag, message)
                    else -> Unit
                }
            }
        }
        Logger.addListener(onLoggerListener)
    }

    fun removeLoggerListener() {
        Logger.removeListener(onLoggerListener)
        onLoggerListener = null
    }

    /**
     * L writes only locally, R only remotely, and no suffix writes to both; the one-argument forms
     * pass a null tag, which logBase replaces with "Hive".
     */
    fun vL(msg: String?) = vL(null, msg)
    fun vL(tag: String?, msg: String?) =
        logBase(LogType.Verbose, tag, msg, HiveLogOutputTargetType.LocalOnly, true)

    fun vR(msg: String?) = vR(null, msg)
    fun vR(tag: String?, msg: String?) =
        logBase(LogType.Verbose, tag, msg, HiveLogOutputTargetType.RemoteOnly, true)

    fun v(msg: String?) = v(null, msg)
    fun v(tag: String?, msg: String?) =
        logBase(LogType.Verbose, tag, msg, HiveLogOutputTargetType.Both, true)

    fun dL(msg: String?) = dL(null, msg)
    fun dL(tag: String?, msg: String?) =
        logBase(LogType.Debug, tag, msg, HiveLogOutputTargetType.LocalOnly, true)

    fun dR(msg: String?) = dR(null, msg)
    fun dR(tag: String?, msg: String?) =
        logBase(LogType.Debug, tag, msg, HiveLogOutputTargetType.RemoteOnly, true)

    fun d(msg: String?) = d(null, msg)
    fun d(tag: String?, msg: String?) =
        logBase(LogType.Debug, tag, msg, HiveLogOutputTargetType.Both, true)

    fun iL(msg: String?) = iL(null, msg)
    fun iL(tag: String?, msg: String?) =
        logBase(LogType.Info, tag, msg, HiveLogOutputTargetType.LocalOnly, true)

    fun iR(msg: String?) = iR(null, msg)
    fun iR(tag: String?, msg: String?) =
        logBase(LogType.Info, tag, msg, HiveLogOutputTargetType.RemoteOnly, true)

    fun i(msg: String?) = i(null, msg)
    fun i(tag: String?, msg: String?) =
        logBase(LogType.Info, tag, msg, HiveLogOutputTargetType.Both, true)

    fun wL(msg: String?) = wL(null, msg)
    fun wL(tag: String?, msg: String?) =
        logBase(LogType.Warning, tag, msg, HiveLogOutputTargetType.LocalOnly, true)

    fun wR(msg: String?) = wR(null, msg)
    fun wR(tag: String?, msg: String?) =
        logBase(LogType.Warning, tag, msg, HiveLogOutputTargetType.RemoteOnly, true)

    fun w(msg: String?) = w(null, msg)
    fun w(tag: String?, msg: String?) =
        logBase(LogType.Warning, tag, msg, HiveLogOutputTargetType.Both, true)

    fun eL(msg: String?) = eL(null, msg)
    fun eL(tag: String?, msg: String?) =
        logBase(LogType.Error, tag, msg, HiveLogOutputTargetType.LocalOnly, true)

    fun eR(msg: String?) = eR(null, msg)
    fun eR(tag: String?, msg: String?) =
        logBase(LogType.Error, tag, msg, HiveLogOutputTargetType.RemoteOnly, true)

    fun e(msg: String?) = e(null, msg)
    fun e(tag: String?, msg: String?) =
        logBase(LogType.Error, tag, msg, HiveLogOutputTargetType.Both, true)

    fun apiCalledLog(tag: String?, params: String?): String {
        // Frame 0 is getCallMethodName itself and frame 1 is this method, so index 2 names
        // whatever called apiCalledLog.
        val callMethodName = getCallMethodName(2)
        val msg = String.format("\n[API_CALL] === %s ===\n%s\n\n", callMethodName, params)
        logBase("Trace", tag, msg, HiveLogOutputTargetType.Both, true)
        return callMethodName
    }

    fun apiReturnLog(tag: String?, result: String?): String {
        val callMethodName = getCallMethodName(2)
        val msg = String.format("\n[API_RET] === %s ===\n%s\n\n", callMethodName, result)
        logBase("Trace", tag, msg, HiveLogOutputTargetType.Both, true)
        return callMethodName
    }

    /**
     * Does not read the stack; the reported name is whatever apiName the caller passes.
     */
    fun apiCallbackLog(tag: String?, apiName: String, result: String) {
        val msg = String.format("\n[API_CB] === %s ===\n%s\n\n", apiName, result)
        logBase("Trace", tag, msg, HiveLogOutputTargetType.Both, true)
    }

    /**
     * Caller로부터 Call Stack을 Parsing함
     * 가장 Call stack의 Top인 경우 : 0
     * @param deep 조회할 Call stack 인덱스
     * @return "ClassName.MethodName()" 형식의 문자열
     */
    @JvmStatic
    fun getCallMethodName(deep: Int): String {
        val st = Throwable().fillInStackTrace().stackTrace
        // Index deep needs at least deep + 1 frames, so deep 2 needs three; a shorter trace yields
        // "unknown.unknown()".
        if (st.size < deep + 1) {
            return "unknown.unknown()"
        }
        val fullClassName = st[deep].className
        // lastIndexOf gives -1 when there is no dot, so +1 keeps the whole name; "a.b.Foo" becomes
        // "Foo".
        val simpleClassName = fullClassName.substring(fullClassName.lastIndexOf('.') + 1)
        val methodName = st[deep].methodName
        return "$simpleClassName.$methodName()"
    }

    fun getCallSourceInfo(): String {
        val st = Throwable().fillInStackTrace().stackTrace
        var s: StackTraceElement? = null
        // Scans from the innermost frame outward and skips only frames whose class name exactly
        // equals Logger's or LoggerImpl's; the first other frame is taken as the call site.
        for (x in st) {
            if (com.galvivo.Logger::class.java.name == x.className || LoggerImpl::class.java.name == x.className) {
                continue
            }
            s = x
            break
        }
        // Produces "\r at " plus the frame's toString (class, method, file and line) and a
        // newline, or " [unknown]" if every frame was skipped.
        return if (s != null) "\r at $s\n" else " [unknown]"
    }

    /**
     * Passes the enum's name so both overloads match levels by the same strings.
     */
    fun logBase(
        type: LogType,
        tag: String?,
        message: String?,
        targetType: HiveLogOutputTargetType,
        isSdkLog: Boolean
    ) = logBase(type.name, tag, message, targetType, isSdkLog)

    fun logBase(
        type: String,
        tag: String?,
        message: String?,
        targetType: HiveLogOutputTargetType,
        isSdkLog: Boolean
    ) {
        // orEmpty turns null into "", ifBlank turns any blank tag into null, and the elvis then
        // supplies "Hive"; so null, "" and "  " all become "Hive".
        val tagSafe = tag.orEmpty().ifBlank { null } ?: "Hive"

        // 로그 메시지 (호출 위치 포함)
        val localMessage = buildString {
            // A null message is written as "(null)", and the same text with the call site is sent
            // to both targets.
            append(message ?: "(null)")
            append(getCallSourceInfo())
        }

        // local 로그 출력
        if (targetType == HiveLogOutputTargetType.LocalOnly ||
            targetType == HiveLogOutputTargetType.Both
        ) {
            // Levels are matched by name, and "Trace" is written with Info under "T/"+tag. Any
            // other string skips local output, while remote output still sends it as "V".
            when (type) {
                LogType.Verbose.name -> Logger.v(tagSafe, localMessage)
                LogType.Debug.name   -> Logger.d(tagSafe, localMessage)
                LogType.Info.name    -> Logger.i(tagSafe, localMessage)
                LogType.Warning.name -> Logger.w(tagSafe, localMessage)
                LogType.Error.name   -> Logger.e(tagSafe, localMessage)
                "Trace"              -> Logger.i("T/$tagSafe", localMessage)
                else                 -> Unit
            }
        }

        // remote 로그 출력
        if (targetType == HiveLogOutputTargetType.RemoteOnly ||
            targetType == HiveLogOutputTargetType.Both
        ) {
            RemoteLoggerV2.log(toRemoteLoggerType(type), tagSafe, localMessage, isSdkLog)
        }
    }

    /**
     * Converts a level name to the one-letter remote code, with any unrecognised name falling back
     * to "V".
     */
    private fun toRemoteLoggerType(logType: String): String {
        return when (logType) {
            LogType.Verbose.name -> "V"
            LogType.Debug.name   -> "D"
            LogType.Info.name    -> "I"
            LogType.Warning.name -> "W"
            LogType.Error.name   -> "E"
            "Trace"              -> "T"
            else                 -> "V"
        }
    }

    /**
     * Each value string equals its constant's name.
     */
    enum class HiveLogOutputTargetType(val value: String) {
        LocalOnly("LocalOnly"),
        RemoteOnly("RemoteOnly"),
        Both("Both")
    }
}
