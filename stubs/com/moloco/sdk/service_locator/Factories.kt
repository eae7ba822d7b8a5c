// Stand-in for the Moloco SDK's service factories (not served): what the service locator creates its services from.
// The ad services are not rebuilt: each factory gives a plain service; system services are the device's own.
package com.moloco.sdk.service_locator

import android.app.ActivityManager
import android.content.Context
import com.moloco.sdk.internal.ConfigProvider
import com.moloco.sdk.internal.services.AppLifecycleMonitor
import com.moloco.sdk.internal.services.AppSettings
import com.moloco.sdk.internal.services.AppStateTracker
import com.moloco.sdk.internal.services.DeviceInfoService
import com.moloco.sdk.internal.services.FileStorage
import com.moloco.sdk.internal.services.NetworkStatusMonitor
import com.moloco.sdk.internal.services.SystemInfo
import com.moloco.sdk.internal.services.WindowProvider
import com.moloco.sdk.internal.services.analytics.AnalyticsService
import com.moloco.sdk.internal.services.config.ConfigService
import com.moloco.sdk.internal.services.proto.ProtoProvider
import com.moloco.sdk.internal.services.usertracker.UserProfileProvider
import com.moloco.sdk.internal.services.usertracker.UserTrackerStore
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.MediaPlayer
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.MediaStore
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.PlatformInfo
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.PersistentTransport
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.TransportStore
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.createHttpClient
import io.ktor.client.HttpClient

internal fun AppSettingsFactory(): AppSettings = object : AppSettings {}
internal fun ActivityManagerFactory(): ActivityManager =
    ServiceLocator.appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
internal fun FileStorageFactory(): FileStorage = object : FileStorage {}
internal fun ProtoProviderFactory(): ProtoProvider = object : ProtoProvider {}
internal fun ConfigProviderFactory(): ConfigProvider = object : ConfigProvider {}
internal fun HttpClientFactory(): HttpClient = createHttpClient()
internal fun TransportStoreFactory(): TransportStore = object : TransportStore {}
internal fun PersistentTransportFactory(): PersistentTransport = object : PersistentTransport {}
internal fun SystemInfoFactory(): SystemInfo = object : SystemInfo {}
internal fun DeviceInfoServiceFactory(): DeviceInfoService = object : DeviceInfoService {}
internal fun AppLifecycleMonitorFactory(): AppLifecycleMonitor = object : AppLifecycleMonitor {}
internal fun AppStateTrackerFactory(): AppStateTracker = object : AppStateTracker {}
internal fun NetworkStatusMonitorFactory(): NetworkStatusMonitor = object : NetworkStatusMonitor {}
internal fun AnalyticsServiceFactory(): AnalyticsService = object : AnalyticsService {}
internal fun UserTrackerStoreFactory(): UserTrackerStore = object : UserTrackerStore {}
internal fun PlatformInfoFactory(): PlatformInfo = object : PlatformInfo {}
internal fun UserProfileProviderFactory(): UserProfileProvider = object : UserProfileProvider {}
internal fun MediaStoreFactory(): MediaStore = object : MediaStore {}
internal fun MediaPlayerFactory(): MediaPlayer = object : MediaPlayer {}
internal fun WindowProviderFactory(): WindowProvider = object : WindowProvider {}
internal fun ConfigServiceFactory(): ConfigService = object : ConfigService {}
