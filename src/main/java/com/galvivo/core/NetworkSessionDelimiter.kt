package com.galvivo.core

import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

/**
 * Numbers the network requests of one session (one run of the program).
 */
object NetworkSessionDelimiter {
    private val sessionGuid: String = UUID.randomUUID().toString()
    private val sessionIndex = AtomicInteger(0)

    fun currentSessionGuid(): String = sessionGuid

    fun incrementAndGetSessionIndex(): Int = sessionIndex.incrementAndGet()
}
