/*
 * Sends queued analytics logs to the server on a fixed schedule. Construction creates an
 * AnalyticsLogPersisterV2 for the path and starts a repeating task on one daemon thread. Each run
 * does nothing until setIsReadyToSending(true). After that, sendingLog takes a batch as a
 * persister transaction and posts it with a common header, committing on a successful response and
 * rolling back otherwise. A flag shared by all sender instances lets only one send run at a time.
 */
package com.galvivo.analytics

import android.os.Build
import android.util.Log
import com.galvivo.analytics.logger.RemoteLoggerV2
import com.galvivo.base.Android
import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.Platform
import com.galvivo.core.Request
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.analytics.AnalyticsLog
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONArray

internal class AnalyticsLogSender(path: String,
                                  private val maxSendLogCount: Int,
                                  private val maxSaveLogCount: Int,
                                  private var sendingCycleSecond: Float,
                                  private val isBlockLog: Boolean) {
    /**
     * Handle of the current schedule, replaced each time execute runs.
     */
    private var future: ScheduledFuture<*>? = null
    private var isReadyToSending: Boolean = false
    internal val logPersister: AnalyticsLogPersisterV2
    private val LIMIT_FREEMEM_SIZE: Long = 2   // 2 MB
    /**
     * A daemon thread, so a pending schedule does not keep the process from exiting.
     */
    private val executor = Executors.newSingleThreadScheduledExecutor { r ->
        val t = Thread(r)
        t.isDaemon = true
        t
    }

    init {
        this.logPersister = AnalyticsLogPersisterV2(path)
        execute()
    }

    /**
     * Cancels any earlier schedule without interrupting a running send, then schedules with both
     * delay and period equal to the cycle: 2.5 seconds gives 2500 ms.
     */
    private fun execute() {
        if (future != null) {
            future!!.cancel(false)
        }

        val runnable = Runnable {
            if (!isReadyToSending) return@Runnable

            sendingLog()
            // Only the sender registered in AnalyticsLogTransfer follows changes to the configured
            // cycle, by rescheduling itself with the new value.
            if (this === AnalyticsLogTransfer.analyticsSender) {
                if (sendingCycleSecond != AnalyticsImpl.analyticsSendCycleSeconds) {
                    sendingCycleSecond = AnalyticsImpl.analyticsSendCycleSeconds
                    execute()
                }
            }

        }

        val time = (sendingCycleSecond * 1000).toLong()
        future = executor.scheduleAtFixedRate(runnable, time, time, TimeUnit.MILLISECONDS)
    }

    /**
     * Adds app, device and SDK fields in order; an exception leaves the remaining fields unset but
     * the send goes on.
     */
    private fun addLogHeader(analyticsLog: Protocol<AnalyticsLog>) {
        try {
            analyticsLog.setParam(HiveKeys.KEY_appId, Configuration.appId)
            analyticsLog.setParam(HiveKeys.KEY_app_version, Android.appVersion)
            analyticsLog.setParam(HiveKeys.KEY_app_version_display, Android.appVersion)
            analyticsLog.setParam(HiveKeys.KEY_company, Configuration.company)
            analyticsLog.setParam(HiveKeys.KEY_companyIndex, Configuration.companyIndex)
            analyticsLog.setParam(HiveKeys.KEY_channel, Configuration.channel)
            analyticsLog.setParam(HiveKeys.KEY_os, Platform.platform)
            analyticsLog.setParam(HiveKeys.KEY_os_version, Build.VERSION.RELEASE)
            analyticsLog.setParam(HiveKeys.KEY_sdk_version, Configuration.sdkVersion)
            analyticsLog.setParam(HiveKeys.KEY_interface_version, Configuration.interfaceVersion)
            analyticsLog.setParam(HiveKeys.KEY_device_language, Android.languageCode)
            analyticsLog.setParam(HiveKeys.KEY_model, Android.deviceModel)
            analyticsLog.setParam(HiveKeys.KEY_cpu, Android.getCPUType())
            analyticsLog.setParam(HiveKeys.KEY_market, Configuration.market)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun sendingLog() {
        // Each exit path below resets this flag and, when isBlockLog is set, pairs
        // beginRemoteLoggerProcess with endRemoteLoggerProcess.
        if (!isSending.compareAndSet(false, true))
            return

        if (isBlockLog)
            RemoteLoggerV2.beginRemoteLoggerProcess()

        val runtime = Runtime.getRuntime()
        // Heap headroom in MB, max - (total - free): with 256 max, 100 total and 20 free it is
        // 176. Below 2 MB the send is skipped and the logs stay queued.
        val usedMemInMB = (runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory()) / 1048576L

        if (LIMIT_FREEMEM_SIZE > usedMemInMB) {
            Log.w("HIVE", String.format("Analytics Log Send Error : Limit Memory = %d MB, Free Memory = %d MB", LIMIT_FREEMEM_SIZE, usedMemInMB))
            isSending.set(false)
            if (isBlockLog)
                RemoteLoggerV2.endRemoteLoggerProcess()
            return
        }

        val request = Protocol<AnalyticsLog> { AnalyticsLog::class.java.getDeclaredConstructor().newInstance() }
        request.setRetryNetwork(false)

        addLogHeader(request)

        val logCount: Int
        // Asks for at most maxSendLogCount entries; getLogTransaction clamps again against the
        // count at the moment it pops.
        logCount = if (maxSendLogCount < logPersister.logCount)
            maxSendLogCount
        else
            logPersister.logCount

        val transaction = logPersister.getLogTransaction(logCount)

        // Nothing was queued, so there is nothing to send this cycle.
        if (transaction.logs.size == 0) {
            isSending.set(false)
            if (isBlockLog)
                RemoteLoggerV2.endRemoteLoggerProcess()
            return
        }
        val logBody = JSONArray()
        for (item in transaction.logs) {
            logBody.put(item)
        }

        if (logBody.length() == 0) {
            isSending.set(false)
            if (isBlockLog)
                RemoteLoggerV2.endRemoteLoggerProcess()
            return
        }

        try {
            request.setParam(HiveKeys.KEY_logBody, logBody)
        } catch (e: Exception) {
            e.printStackTrace()
            isSending.set(false)
            if (isBlockLog)
                RemoteLoggerV2.endRemoteLoggerProcess()
            return
        }

        // Size of the batch in flight, visible to other code until the response is handled.
        currentSendingCount = logBody.length()
        request.setHeader("Accept", Request.ContentType.JSON.value)
        // Blocks the executor thread, with network retry turned off earlier. A failure response
        // rolls the batch back, so a later cycle sends those entries again.
        val response = request.request()
        try {
            if (response.response.isSuccess) {
                transaction.commit()
            } else {
                transaction.rollback()
                Log.e("HIVE", String.format("Analytics Log Send Error : " + response.response))
            }

            currentSendingCount = 0

        } catch (e: Exception) {
            e.printStackTrace()
        }

        isSending.set(false)
        if (isBlockLog)
            RemoteLoggerV2.endRemoteLoggerProcess()
    }

    internal var currentSendingCount: Int = 0
        private set

    fun setIsReadyToSending(readyFlag: Boolean) {
        isReadyToSending = readyFlag
    }

    /**
     * Because it lives in the companion object, there is one flag per process, not one per sender.
     */
    companion object {
        @Volatile
        private var isSending = AtomicBoolean(false)
    }
}
