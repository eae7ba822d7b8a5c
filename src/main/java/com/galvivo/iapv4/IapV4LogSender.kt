package com.galvivo.iapv4

import com.galvivo.Analytics
import java.util.concurrent.ConcurrentLinkedQueue

/** a purchase log the IAP server has not taken yet: sent again by IapV4LogWorker */
internal data class IapV4LogRequestData(val url: String, val originalJson: String, val analyticsRevenue: Analytics.AnalyticsRevenue?)

/**
 * The queue of purchase logs to send again, and the worker that sends them.
 */
internal object IapV4LogSender {
    private val queue = ConcurrentLinkedQueue<IapV4LogRequestData>()
    private val worker = IapV4LogWorker()

    fun offer(url: String, body: String, analyticsRevenue: Analytics.AnalyticsRevenue?) {
        queue.offer(IapV4LogRequestData(url, body, analyticsRevenue))
    }

    fun offer(requests: ArrayList<IapV4LogRequestData>) {
        queue.addAll(requests)
    }

    fun peek(): IapV4LogRequestData? = queue.peek()

    fun poll(): IapV4LogRequestData? = queue.poll()

    fun reset() = queue.clear()

    fun doWork() = worker.work()
}
