// Stand-in for the Moloco SDK's init request, store and tracker (not served).
package com.moloco.sdk.internal.services.init

import android.content.SharedPreferences
import com.moloco.sdk.internal.services.DeviceInfoService
import com.moloco.sdk.internal.services.NetworkStatusMonitor
import com.moloco.sdk.internal.services.usertracker.UserProfileProvider
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope

interface InitRequest
interface InitStore
interface InitTracker

class InitCache private constructor(val sharedPrefs: SharedPreferences) {
    companion object {
        fun create(sharedPrefs: SharedPreferences) = InitCache(sharedPrefs)
    }
}

class InitRequestImpl(
    val networkStatusMonitor: NetworkStatusMonitor,
    val deviceInfoService: DeviceInfoService,
    val userProfileProvider: UserProfileProvider,
    val sdkVersion: String,
    val baseUrl: String,
    val defaultTimeoutMs: Long,
    val httpClient: HttpClient,
) : InitRequest

class InitStoreImpl(val initRequest: InitRequest, val kv: InitCache, val scope: CoroutineScope) : InitStore

class InitTrackerImpl(val initTrackingUrl: String, val httpClient: HttpClient) : InitTracker
