/*
 * Stamps analytics and debug log entries with common metadata and queues them for two batched
 * senders. One sender is sized by AnalyticsImpl limits under "/hive_analytics/", and a debug
 * sender uses fixed limits under "/hive_log/". Every public send path ends in the three-argument
 * sendAnalyticsLog, which calls addLogBody to fill in time, time zone, a fresh guid and account
 * identifiers, then pushes the entry into a persister. Hive and debug entries go to the front of
 * their queue, and ordinary entries go to the back. Saving, loading and counting touch only the
 * analytics persister, while the ready flag is set on both senders.
 */
package com.galvivo.analytics

import com.galvivo.base.Android
import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.HiveTime
import com.galvivo.core.put
import com.galvivo.standalone.HiveLifecycle
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject

internal object AnalyticsLogTransfer {
    /**
     * These fixed values fill the same constructor positions that analyticsSender fills from
     * AnalyticsImpl: send limit, queue limit and cycle seconds.
     */
    private const val DEBUG_DEFAULT_TIMER_SECONDS = 1.0F
    private const val DEBUG_MAX_SAVE_COUNT = 10000
    private const val DEBUG_MAX_SEND_LOG_COUNT = 1000

    internal val analyticsSender = AnalyticsLogSender(
        "/hive_analytics/",
        AnalyticsImpl.analyticsSendLimit,
        AnalyticsImpl.analyticsQueueLimit,
        AnalyticsImpl.analyticsSendCycleSeconds,
        false)

    /**
     * Differs from analyticsSender only in its path, its constant limits and the final true flag.
     */
    internal val debugLogSender = AnalyticsLogSender(
        "/hive_log/",
        DEBUG_MAX_SEND_LOG_COUNT,
        DEBUG_MAX_SAVE_COUNT,
        DEBUG_DEFAULT_TIMER_SECONDS,
        true)

    fun initialize() {
    }

    /**
     * Mutates loggingData in place. A JSONException stops filling at the failing key and is only
     * printed, so the entry is still queued with whatever fields were already set.
     */
    private fun addLogBody(loggingData: JSONObject) {
        try {
            // No time zone is set on this formatter, so both timestamps are rendered in the
            // device's default zone. The GMT Calendar does not change the output, because its Date
            // is an instant.
            val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
            val nowDateTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US).time
            // Uses server-synced hive time once a base time is set, and otherwise the device
            // clock; device_dateTime below always records the device clock.
            val logDateTime = if (HiveTime.isSetBaseTime()) HiveTime.getHiveTime() else nowDateTime

            val logDateTimeStr = df.format(logDateTime)
            loggingData.put(HiveKeys.KEY_dateTime, logDateTimeStr)

            val devDateTimeStr = df.format(nowDateTime)
            loggingData.put(HiveKeys.KEY_device_dateTime, devDateTimeStr)

            // Pattern Z yields an offset such as "+0900", which is split into "+09" and "00" to
            // give "GMT+09:00".
            val tz_df = SimpleDateFormat("Z", Locale.US)
            val gmt = tz_df.format(logDateTime)
            val hoursStr = gmt.substring(0, 3)
            val minutes = gmt.substring(3, 5)
            val tzStr = "GMT$hoursStr:$minutes"
            loggingData.put(HiveKeys.KEY_timezone, tzStr)
            loggingData.put(HiveKeys.KEY_is_hive_time, if(HiveTime.isSetBaseTime()) "Y" else "N")

            val guid = UUID.randomUUID().toString().replace("-", "")
            loggingData.put(HiveKeys.KEY_guid.value, guid)
            val account = HiveLifecycle.account
            val vid = account.vid ?: ""
            val uid = account.uid ?: ""
            // A non-blank account did wins; otherwise it falls back to HiveLifecycle.did, then to
            // an empty string.
            val did = (account.did ?: "").ifBlank { HiveLifecycle.did ?: "" }
            loggingData.put(HiveKeys.KEY_vid, vid)
            loggingData.put(HiveKeys.KEY_vid_type, account.vidType)
            loggingData.put(HiveKeys.KEY_uid, uid)
            loggingData.put(HiveKeys.KEY_did, did)
            // Category is only filled when the caller left it out, so a caller-supplied category
            // is kept.
            if (loggingData.has("category").not()) {
                loggingData.put(HiveKeys.KEY_category, "test")
            }
            loggingData.put(HiveKeys.KEY_server_id, Configuration.serverId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Ordinary logs are rejected before being stamped when in-flight plus queued logs already
     * reach the queue limit. For example, with a limit of 100, 30 logs being sent and 70 queued,
     * the method returns false.
     */
    fun sendAnalyticsLog(jsonLogData: JSONObject): Boolean {
        with(analyticsSender) {
            if (currentSendingCount + this.logPersister.logCount >=
                AnalyticsImpl.analyticsQueueLimit) {
                return false
            }

            return sendAnalyticsLog(jsonLogData, false, this.logPersister)
        }
    }

    fun sendAnalyticsLog(logData: Map<String, Any>): Boolean {
        val jsonLogData = Android.mapToJSON(logData) as JSONObject
        return sendAnalyticsLog(jsonLogData)
    }

    /**
     * Skips the queue-limit check and puts the entry at the front of the analytics queue.
     */
    fun sendAnalyticsHiveLog(jsonLogData: JSONObject): Boolean {
        return sendAnalyticsLog(jsonLogData, true, analyticsSender.logPersister)
    }

    /**
     * The return value is whatever the persister's push reports.
     */
    fun sendAnalyticsLog(jsonLogData: JSONObject, isHiveLog: Boolean, logPersister: AnalyticsLogPersisterV2): Boolean {
        addLogBody(jsonLogData)
        return if (isHiveLog) logPersister.pushFrontLogs(jsonLogData) else logPersister.pushBackLogs(jsonLogData)
    }

    fun remainLogCount(): Int {
        return analyticsSender.logPersister.logCount
    }

    /**
     * Writes queued analytics logs to file only when at least one is queued.
     */
    fun saveAndClearLog() {
        val logPers = analyticsSender.logPersister
        if (logPers.logCount > 0) {
            logPers.saveLogFile(true)
        }
    }

    fun loadSavedLog() {
        val logPers = analyticsSender.logPersister
        logPers.loadLogFile(true)
    }

    /**
     * Debug logs share the same stamping path but go to the front of the debug sender's queue,
     * with no limit check.
     */
    fun sendDebugLog(jsonLogData: JSONObject): Boolean {
        return sendAnalyticsLog(jsonLogData, true, debugLogSender.logPersister)
    }

    fun setSenderReadyState(readyFlag: Boolean) {
        analyticsSender.setIsReadyToSending(readyFlag)
        debugLogSender.setIsReadyToSending(readyFlag)
    }
}
