package com.galvivo.core

import java.sql.Timestamp
import java.util.Date

/**
 * Server time: the base time comes from the Date header of the first server answer,
 * and runs on from there with the device's monotonic clock.
 */
object HiveTime {
    private var baseElapsed: Long = 0L

    var baseTime: Timestamp? = null
        set(value) {
            field = value
            baseElapsed = System.nanoTime()
        }

    fun isSetBaseTime(): Boolean = baseTime != null

    fun getHiveTime(): Date = Date(currentMillis())

    fun getHiveTimeTimestamp(): Timestamp = Timestamp(currentMillis())

    private fun currentMillis(): Long =
        baseTime?.let { it.time + (System.nanoTime() - baseElapsed) / 1_000_000L } ?: System.currentTimeMillis()
}
