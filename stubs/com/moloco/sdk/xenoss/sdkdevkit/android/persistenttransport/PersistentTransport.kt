// Stand-in for Moloco's persistent transport (xenoss, not served): the transport types and its ktor HTTP client
// (ktor's engine comes from the classpath).
package com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport

import io.ktor.client.HttpClient

interface PersistentTransport
interface TransportStore

fun createHttpClient(): HttpClient = HttpClient()
