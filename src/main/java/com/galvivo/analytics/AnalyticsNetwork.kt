/*
 * Reports concurrent-user activity by posting a fixed-layout little-endian binary body to an
 * active endpoint, falling back once to a standby endpoint. concurrent builds a CcuRequest, whose
 * constructor snapshots time, account and configuration values and writes the body, then sends it
 * on a new thread. When the first attempt fails or returns a status of 300 or above, the same
 * request object is re-pointed at the standby URL with a status header and a rebuilt body before a
 * second send. The callback receives only the last response and runs on that background thread.
 */
package com.galvivo.analytics

import com.galvivo.core.Configuration
import com.galvivo.core.HiveTime
import com.galvivo.core.Logger
import com.galvivo.core.Network
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.Result
import com.galvivo.protocol.UrlManager
import com.galvivo.standalone.HiveLifecycle
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.concurrent.thread

internal object AnalyticsNetwork {

    fun concurrent(activeTime: Long,
                   playTime: Long,
                   playOutTime: Long,
                   prevLatency: Long , callback: (Response) -> Unit) {
        val request = CcuRequest(activeTime, playTime, playOutTime, prevLatency)
        thread(start = true) {
            var response = Network.sync(request.request)
            // Failures report "timeout" or the error message cut to 255 characters. For example,
            // status 204 gives 204/100 = 2 and no retry, while 404 gives 4 and the status text
            // "404".
            var (doStandBy, statusCheck) = run {
                if(response.isFailure()) {
                    Pair(true,
                        if (response.result.code == Result.Code.Timeout) "timeout"
                        else response.result.message.let { if (it.length > 255)  it.substring(0 until 255) else it })
                } else if(response.httpStatusCode / 100 < 3) {
                    Pair(false, "")
                } else {
                    Pair(true, response.httpStatusCode.toString())
                }
            }

            // retry against the standby endpoint when the active one fails
            if (doStandBy) {
                request.request.header.put("X-Ccu-Active-Status", statusCheck)
                request.request.url = UrlManager.StandByCcu.ccu
                // The standby body differs by carrying the current hive time in the standby
                // timestamp slot, where the first attempt wrote 0. reloadBody is true because
                // request.body still holds the old array.
                request.setBodyData(HiveTime.getHiveTimeTimestamp().time, prevLatency, true)
                response = Network.sync(request.request)
            }

            callback(response)
        }
    }

    /**
     * Properties are initialized in declaration order before init runs, so the values read by
     * setBodyData must stay declared above the init block.
     */
    internal class CcuRequest constructor(
        var activeTime: Long,
        var playTime: Long,
        var playOutTime: Long,
        var prevLatencyTime: Long
        ) {
        val request = Request()

        /**
         * Seconds since the epoch, taken once at construction and reused by the standby rebuild.
         */
        val dateTime = HiveTime.getHiveTime().getTime() / 1000 // epoch
        val account = HiveLifecycle.account
        val appIndex = Configuration.appindex.toLong()
        val serverId : String = Configuration.serverId
        var serverIdSize = serverId.length
        var prevLatency = prevLatencyTime
        val timestampMillis = HiveTime.getHiveTimeTimestamp().time
        val uid: Long = account.uid?.toLong() ?: 0
        /**
         * "UNKNOWN" is replaced by two spaces to fill the two trailing country bytes counted in
         * bodyByteLength.
         */
        val hiveCountry = if(Configuration.hiveCountry == "UNKNOWN") "  " else Configuration.hiveCountry
        /**
         * Twelve longs, one size byte, the server id and two country bytes. With serverId "abc"
         * this gives 96 + 1 + 3 + 2 = 102 bytes.
         */
        var bodyByteLength: Int = 8+8+8+8+8+8+1+serverIdSize+8+8+8+8+8+8 + 2


        var byteBuffer : ByteBuffer = ByteBuffer.allocate(bodyByteLength)

        init {
            // reloadBody is false here because request.body is assigned from byteBuffer a few
            // lines below.
            setBodyData(0, prevLatency, false)
            request.url = UrlManager.ActiveCcu.ccu
            request.method = Request.MethodType.POST
            request.contentType = Request.ContentType.OCTET_STREAM
            request.header.put("Content-Length", bodyByteLength.toString())
            request.body = byteBuffer.array()
            request.connectTimeoutSeconds = 15
            request.readTimeoutSeconds = 15
            request.sendObserver = false
            request.printNetworkLog = false
        }

        /**
         * Rebuilds the body into a fresh buffer in the fixed field order. A thrown exception, such
         * as a non-numeric vid or did in toLong, is logged instead of propagated.
         */
        fun setBodyData(timestampMillisStandby : Long, preLatency: Long, reloadBody: Boolean) {
            val resultByteBuffer = runCatching {
                byteBuffer = ByteBuffer.allocate(bodyByteLength)
                byteBuffer.order(ByteOrder.LITTLE_ENDIAN)
                byteBuffer.putLong(dateTime)
                byteBuffer.putLong(appIndex)
                byteBuffer.putLong(account.vid?.toLong() ?: 0)
                byteBuffer.putLong(account.did?.toLong() ?: 0)
                byteBuffer.putLong(Configuration.sessionId)
                byteBuffer.putLong(playTime)
                // Length prefix for the server id, stored in a single byte.
                byteBuffer.put(serverIdSize.toByte())
                if(serverId.isNotBlank()) byteBuffer.put(serverId.toByteArray(Charsets.UTF_8))
                byteBuffer.putLong(playOutTime)
                byteBuffer.putLong(preLatency)    // preLatency
                byteBuffer.putLong(timestampMillis)
                byteBuffer.putLong(timestampMillisStandby)
                byteBuffer.putLong(uid)
                byteBuffer.putLong(activeTime)
                byteBuffer.put(hiveCountry.toByteArray(Charsets.UTF_8))

                byteBuffer
            }

            resultByteBuffer.onFailure { Logger.w("[AnalyticsNetwork] CCURequest body configuration failed.\n${it.message}") }
            resultByteBuffer.onSuccess { byteBuffer = it }

            // Only the standby retry needs the new array swapped into the already-built request.
            if (reloadBody) request.body = byteBuffer.array()
        }
    }
}
