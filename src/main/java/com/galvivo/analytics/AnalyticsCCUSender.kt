package com.galvivo.analytics

import com.galvivo.logger.LoggerImpl
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Concurrent-user reports: while a signed-in player plays, AnalyticsNetwork.concurrent is sent
 * every [PERIOD_SECONDS] seconds with the time played so far and the previous report's latency.
 */
internal object AnalyticsCCUSender {
    private const val PERIOD_SECONDS = 60L

    private val executor = Executors.newSingleThreadScheduledExecutor { r -> Thread(r).apply { isDaemon = true } }
    private var future: ScheduledFuture<*>? = null
    private var activeTime = 0L
    private var stopTime = 0L
    private var prevLatency = 0L

    @Synchronized
    fun onStart() {
        if (future != null) return
        val now = System.currentTimeMillis()
        val playOutTime = if (stopTime > 0) now - stopTime else 0L
        activeTime = now
        future = executor.scheduleAtFixedRate({ send(playOutTime) }, 0, PERIOD_SECONDS, TimeUnit.SECONDS)
    }

    @Synchronized
    fun onStop() {
        future?.cancel(false)
        future = null
        stopTime = System.currentTimeMillis()
    }

    private fun send(playOutTime: Long) {
        val sentAt = System.currentTimeMillis()
        AnalyticsNetwork.concurrent(activeTime, sentAt - activeTime, playOutTime, prevLatency) { response ->
            prevLatency = System.currentTimeMillis() - sentAt
            if (response.isFailure()) LoggerImpl.w("[AnalyticsCCUSender] ccu report failed: ${response.httpStatusCode}")
        }
    }
}
