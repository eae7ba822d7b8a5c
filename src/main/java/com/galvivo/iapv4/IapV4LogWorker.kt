/*
 * Drains the revenue log requests queued in IapV4LogSender on a background thread, posting each
 * one and offering back any that fail. A single idle flag stops a second work() call from starting
 * another drain while one is running. The flag is set back only after the failed items have been
 * re-queued.
 */
package com.galvivo.iapv4

import com.galvivo.core.Network
import com.galvivo.core.Request
import com.galvivo.logger.LoggerImpl
import org.json.JSONObject
import java.util.ArrayList

class IapV4LogWorker {
    private var isIdle = true
    private val hashCode = hashCode()

    @Synchronized
    fun work() {
        if(!isIdle) {
            LoggerImpl.d("[IAPV4LogWorker](${hashCode}) is working")
            return
        }

        LoggerImpl.d("[IAPV4LogWorker](${hashCode}) work!")
        isIdle = false
        Thread {
            val reQueue = ArrayList<IapV4LogRequestData>()

            // Loops until the shared queue is empty. Failed items are held in reQueue rather than
            // put straight back, so they are not retried within the same drain.
            while(IapV4LogSender.peek() != null) {
                IapV4LogSender.poll()?.let { item ->
                    val request = Request(item.url, item.originalJson.toByteArray())
                    val response = Network.sync(request)
                    try {
                        // A missing body, non-JSON content or a missing integer result field
                        // throws, and the catch re-queues the item just as it would a reported
                        // failure.
                        val result = JSONObject(response.content!!.toString(Charsets.UTF_8)).getInt("result")
                        val isSuccess = IapV4Network.sendAnalyticsRevenue(result, item.analyticsRevenue)
                        if(!isSuccess) {
                            reQueue.add(item)
                        }
                    } catch (exception: Exception) {
                        reQueue.add(item)
                    }
                }
            }

            if(reQueue.isNotEmpty()) {
                IapV4LogSender.offer(reQueue)
            }
            isIdle = true
        }.start()
    }
}
