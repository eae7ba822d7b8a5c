// Stand-in for the Moloco SDK's internal services (not served): the types the service locator wires.
// The ad services are not rebuilt; the lifecycle tracker observes the process lifecycle for real.
package com.moloco.sdk.internal.services

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import com.moloco.sdk.internal.services.analytics.AnalyticsService
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.HttpAdapter
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.EventTrackerService

interface AppLifecycleMonitor
interface AppSettings
interface AppStateTracker
interface ConnectionMonitor
interface DeviceInfoService
interface FileStorage
interface LifecycleTracker
interface NetworkStatusMonitor
interface SessionTracker
interface StorageProvider
interface SystemInfo
interface TransportClient
interface WindowProvider

class ConnectionMonitorImpl(val appContext: Context, val networkStatusMonitor: NetworkStatusMonitor) : ConnectionMonitor

class SessionTrackerImpl(val context: Context) : SessionTracker

class StorageProviderImpl(val context: Context) : StorageProvider

class TransportClientImpl(val httpAdapter: HttpAdapter, val eventTrackerService: EventTrackerService) : TransportClient

class SingleObserverBackgroundThenForegroundAnalyticsListener(
    val analyticsService: AnalyticsService,
    val appSettings: AppSettings,
) : DefaultLifecycleObserver

class LifecycleTrackerImpl(lifecycle: Lifecycle, listener: SingleObserverBackgroundThenForegroundAnalyticsListener) : LifecycleTracker {
    init {
        lifecycle.addObserver(listener)
    }
}
