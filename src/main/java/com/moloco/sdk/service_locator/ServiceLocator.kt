/*
 * Builds the SDK's shared services and hands them out from one object, grouped into nested locator
 * objects by area: device, network, core, analytics, init, events, crash, media, window, renderer
 * and config. Properties declared `by lazy` are built on first read and then reused. The
 * `create...` functions build a new instance on every call. Locators read from one another, so one
 * first read can start a chain of others; for example, `createEventTracker` reaches core services,
 * the connection monitor and device storage. Services built directly here that take a Context
 * receive `appContext`.
 */
package com.moloco.sdk.service_locator

import android.app.ActivityManager
import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import com.moloco.sdk.Init
import com.moloco.sdk.internal.ConfigProvider
import com.moloco.sdk.internal.Sdk
import com.moloco.sdk.internal.SdkImpl
import com.moloco.sdk.internal.android_context.applicationContext
import com.moloco.sdk.internal.error.ErrorReporter
import com.moloco.sdk.internal.error.ErrorReporterImpl
import com.moloco.sdk.internal.error.api.ErrorResponseReporter
import com.moloco.sdk.internal.error.crash.CrashFilteringTracker
import com.moloco.sdk.internal.error.crash.CrashHandler
import com.moloco.sdk.internal.error.crash.CrashHandlerImpl
import com.moloco.sdk.internal.error.crash.filters.SdkCrashFilter
import com.moloco.sdk.internal.ilrd.IlrdTracker
import com.moloco.sdk.internal.scheduling.dispatchers
import com.moloco.sdk.internal.services.AppLifecycleMonitor
import com.moloco.sdk.internal.services.AppSettings
import com.moloco.sdk.internal.services.AppStateTracker
import com.moloco.sdk.internal.services.ConnectionMonitor
import com.moloco.sdk.internal.services.ConnectionMonitorImpl
import com.moloco.sdk.internal.services.DeviceInfoService
import com.moloco.sdk.internal.services.FileStorage
import com.moloco.sdk.internal.services.LifecycleTracker
import com.moloco.sdk.internal.services.LifecycleTrackerImpl
import com.moloco.sdk.internal.services.NetworkStatusMonitor
import com.moloco.sdk.internal.services.SessionTracker
import com.moloco.sdk.internal.services.SessionTrackerImpl
import com.moloco.sdk.internal.services.SingleObserverBackgroundThenForegroundAnalyticsListener
import com.moloco.sdk.internal.services.StorageProvider
import com.moloco.sdk.internal.services.StorageProviderImpl
import com.moloco.sdk.internal.services.SystemInfo
import com.moloco.sdk.internal.services.TransportClient
import com.moloco.sdk.internal.services.TransportClientImpl
import com.moloco.sdk.internal.services.WindowProvider
import com.moloco.sdk.internal.services.analytics.AnalyticsService
import com.moloco.sdk.internal.services.config.ConfigService
import com.moloco.sdk.internal.services.events.EventTrackerServiceImpl
import com.moloco.sdk.internal.services.init.InitCache
import com.moloco.sdk.internal.services.init.InitRequest
import com.moloco.sdk.internal.services.init.InitRequestImpl
import com.moloco.sdk.internal.services.init.InitStore
import com.moloco.sdk.internal.services.init.InitStoreImpl
import com.moloco.sdk.internal.services.init.InitTracker
import com.moloco.sdk.internal.services.init.InitTrackerImpl
import com.moloco.sdk.internal.services.proto.ProtoProvider
import com.moloco.sdk.internal.services.usertracker.UserProfileProvider
import com.moloco.sdk.internal.services.usertracker.UserTracker
import com.moloco.sdk.internal.services.usertracker.UserTrackerImpl
import com.moloco.sdk.internal.services.usertracker.UserTrackerStore
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.AdRenderer
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.CacheWriter
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.CacheWriterImpl
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.HttpAdapter
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.HttpAdapterImpl
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.createAdRenderer
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.MediaPlayer
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.MediaStore
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.EventTrackerService
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.PlatformInfo
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.PersistentTransport
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.TransportStore
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.createHttpClient
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

/**
 * Main service locator that centralizes all SDK service creation.
 * Uses lazy initialization for singleton services to ensure they're created once and reused.
 */
internal object ServiceLocator {

    /**
     * This is a getter, not a stored field, so `applicationContext()` runs again on every read.
     */
    val appContext: Context
        get() = applicationContext()

    /**
     * Foundational device services.
     */
    object DeviceLocator {
        // Kotlin's default `lazy` is synchronized, so threads racing on a first read still get one
        // shared instance; the same holds for every `by lazy` property in this object.
        val appSettings: AppSettings by lazy { AppSettingsFactory() }

        // Returns a new adapter on each call; nothing here caches it.
        fun createHttpAdapter(): HttpAdapter {
            return HttpAdapterImpl(ServiceLocator.appContext)
        }

        // Each call builds a fresh HttpAdapter and a fresh event tracker, so two transport clients
        // made here share neither object, though the trackers share their lazy dependencies.
        fun createTransportClient(): TransportClient {
            return TransportClientImpl(
                httpAdapter = createHttpAdapter(),
                eventTrackerService = EventsLocator.createEventTracker()
            )
        }

        // A new writer on every call, with no shared state passed in.
        fun createCacheWriter(): CacheWriter {
            return CacheWriterImpl()
        }

        val activityManager: ActivityManager by lazy { ActivityManagerFactory() }
        val fileStorage: FileStorage by lazy { FileStorageFactory() }
        val protoProvider: ProtoProvider by lazy { ProtoProviderFactory() }
        val configProvider: ConfigProvider by lazy { ConfigProviderFactory() }
    }

    /**
     * Networking infrastructure services.
     */
    object NetworkLocator {
        val httpClient: HttpClient by lazy { HttpClientFactory() }

        /**
         * The first read also initializes `CoreServicesLocator.networkStatusMonitor`. That same
         * monitor instance is later passed to the event tracker and the init request.
         */
        val connectionMonitor: ConnectionMonitor by lazy {
            ConnectionMonitorImpl(
                appContext = ServiceLocator.appContext,
                networkStatusMonitor = CoreServicesLocator.networkStatusMonitor
            )
        }

        val transportStore: TransportStore by lazy { TransportStoreFactory() }
        val persistentTransport: PersistentTransport by lazy { PersistentTransportFactory() }
    }

    /**
     * Core business services.
     */
    object CoreServicesLocator {
        val systemInfo: SystemInfo by lazy { SystemInfoFactory() }
        val deviceInfoService: DeviceInfoService by lazy { DeviceInfoServiceFactory() }
        val appLifecycleMonitor: AppLifecycleMonitor by lazy { AppLifecycleMonitorFactory() }
        val appStateTracker: AppStateTracker by lazy { AppStateTrackerFactory() }
        /**
         * Built inline with the application context instead of through a factory, like
         * `storageProvider` below.
         */
        val sessionTracker: SessionTracker by lazy { SessionTrackerImpl(ServiceLocator.appContext) }
        val networkStatusMonitor: NetworkStatusMonitor by lazy { NetworkStatusMonitorFactory() }
        val storageProvider: StorageProvider by lazy { StorageProviderImpl(ServiceLocator.appContext) }
    }

    /**
     * Analytics pipeline services (depends on DeviceLocator and ConfigLocator).
     */
    object AnalyticsLocator {
        val analyticsService: AnalyticsService by lazy { AnalyticsServiceFactory() }

        /**
         * Wraps the lazily built `analyticsService` and the shared `appSettings`, so reading this
         * property creates both if they do not exist yet.
         */
        val backgroundListener: SingleObserverBackgroundThenForegroundAnalyticsListener by lazy {
            SingleObserverBackgroundThenForegroundAnalyticsListener(analyticsService, DeviceLocator.appSettings)
        }

        val lifecycleTracker: LifecycleTracker by lazy {
            // Ties the tracker to the whole process lifecycle from ProcessLifecycleOwner, not to
            // any single activity.
            LifecycleTrackerImpl(ProcessLifecycleOwner.get().lifecycle, backgroundListener)
        }
        /**
         * Reading this also initializes `ConfigLocator.configService`, which serves as the metrics
         * config store. It calls `createHttpClient()` itself rather than using
         * `NetworkLocator.httpClient`.
         */
        val errorReporter: ErrorReporter by lazy {
            ErrorReporterImpl(
                metricsConfigStore = ConfigLocator.configService,
                errorResponseReporter = ErrorResponseReporter(
                    appSettings = DeviceLocator.appSettings,
                    httpClient = createHttpClient()
                )
            )
        }
        /**
         * Receives only the application context.
         */
        val ilrdTracker: IlrdTracker by lazy {
            IlrdTracker(appContext = ServiceLocator.appContext)
        }
    }

    /**
     * Initialization services (depends on CoreServicesLocator and EventsLocator).
     */
    object InitLocator {
        /**
         * Uses the shared `NetworkLocator.httpClient`, with a default timeout of 3000 ms. The SDK
         * version literal here is written separately from the one in `createEventTracker`, so
         * changing one leaves the other unchanged.
         */
        val initRequest: InitRequest by lazy {
            InitRequestImpl(
                networkStatusMonitor = CoreServicesLocator.networkStatusMonitor,
                deviceInfoService = CoreServicesLocator.deviceInfoService,
                userProfileProvider = EventsLocator.userProfileProvider,
                sdkVersion = "3.10.0",
                baseUrl = "https://sdkapi.adservice.example/v2/init",
                defaultTimeoutMs = 3000L,
                httpClient = NetworkLocator.httpClient
            )
        }

        val initStore: InitStore by lazy {
            // The cache lives in a private SharedPreferences file. The store gets its own scope on
            // the IO dispatcher with a SupervisorJob, so a failing child coroutine does not cancel
            // its siblings; nothing here ever cancels this scope.
            InitStoreImpl(
                initRequest = initRequest,
                kv = InitCache.create(
                    sharedPrefs = ServiceLocator.appContext.getSharedPreferences("moloco_sdk_init_cache", Context.MODE_PRIVATE)
                ),
                scope = CoroutineScope(
                    dispatchers().io + SupervisorJob()
                )
            )
        }

        /**
         * Like `errorReporter`, it gets its client from its own `createHttpClient()` call instead
         * of the shared client.
         */
        val initTracker: InitTracker by lazy {
            InitTrackerImpl(
                initTrackingUrl = "https://sdkopmetrics-us.adservice.example/v1/tracking/init",
                httpClient = createHttpClient()
            )
        }

        /**
         * Volatile makes a write done inside the lock visible to threads that do the first,
         * unlocked null check.
         */
        @Volatile
        private var sdkInstance: Sdk? = null

        // Double-checked locking so only one SDK instance is ever created.
        fun getOrCreateSdk(initResponse: Init.SDKInitResponse): Sdk {
            // Only the first call that finds no instance uses its `initResponse`. Later calls
            // return that instance and ignore their argument. For example, a call with response A
            // and then a call with response B both return the SdkImpl built from A.
            if (sdkInstance == null) {
                synchronized(this) {
                    if (sdkInstance == null) {
                        // Each construction pulls a fresh event tracker and a fresh transport
                        // client, which carries a second event tracker of its own.
                        sdkInstance = SdkImpl(
                            initResponse = initResponse,
                            eventTrackerService = EventsLocator.createEventTracker(),
                            transportClient = DeviceLocator.createTransportClient()
                        )
                    }
                }
            }
            // This cannot be null here, because the block above assigned it and nothing in this
            // object ever resets it.
            return sdkInstance!!
        }
    }

    /**
     * User tracking and events services.
     */
    object EventsLocator {
        val userTrackerStore: UserTrackerStore by lazy { UserTrackerStoreFactory() }
        val platformInfo: PlatformInfo by lazy { PlatformInfoFactory() }

        /**
         * Shared with `InitLocator.initRequest` and every event tracker created below.
         */
        val userProfileProvider: UserProfileProvider by lazy {
            UserProfileProviderFactory()
        }

        fun createUserTracker(): UserTracker {
            // Returns a new tracker each call with no injected dependencies.
            return UserTrackerImpl()
        }

        // Factory method for event tracking
        fun createEventTracker(): EventTrackerService {
            // Each call builds a new tracker, but every dependency is a lazy singleton. The first
            // call therefore initializes device info, the connection monitor, the network status
            // monitor, storage, file storage and proto provider.
            return EventTrackerServiceImpl(
                deviceInfoService = CoreServicesLocator.deviceInfoService,
                connectionMonitor = NetworkLocator.connectionMonitor,
                networkStatusMonitor = CoreServicesLocator.networkStatusMonitor,
                storageProvider = CoreServicesLocator.storageProvider,
                userProfileProvider = userProfileProvider,
                fileStorage = DeviceLocator.fileStorage,
                protoProvider = DeviceLocator.protoProvider,
                platformInfo = platformInfo,
                sdkVersion = "3.10.0"
            )
        }
    }

    /**
     * Crash tracking services (depends on device services).
     */
    object CrashLocator {
        val crashHandler: CrashHandler by lazy {
            // Crashes go through a filtering tracker with one filter. Its ErrorResponseReporter is
            // separate from the one inside `AnalyticsLocator.errorReporter`, with its own
            // `createHttpClient()` call.
            CrashHandlerImpl(
                crashFilteringTracker = CrashFilteringTracker(
                    filters = listOf(
                        SdkCrashFilter()
                    ),
                    errorResponseReporter = ErrorResponseReporter(
                        appSettings = DeviceLocator.appSettings,
                        httpClient = createHttpClient()
                    )
                ),
            )
        }
    }

    /**
     * Media services.
     */
    object MediaLocator {
        /**
         * Shared by every renderer through `mediaPlayer`'s sibling locator reads.
         */
        val mediaStore: MediaStore by lazy { MediaStoreFactory() }
        val mediaPlayer: MediaPlayer by lazy { MediaPlayerFactory() }
    }

    /**
     * Window management services.
     */
    object WindowLocator {
        val windowProvider: WindowProvider by lazy { WindowProviderFactory() }
    }

    /**
     * Ad renderer services (depends on MediaLocator and AnalyticsLocator).
     */
    object RendererLocator {
        /**
         * Returns a new renderer on each call, but all renderers share `mediaPlayer` and
         * `errorReporter`. The first call therefore also initializes the config service.
         */
        fun createRenderer(): AdRenderer {
            return createAdRenderer(
                mediaPlayer = MediaLocator.mediaPlayer,
                errorReporter = AnalyticsLocator.errorReporter
            )
        }
    }

    /**
     * Configuration services.
     */
    object ConfigLocator {
        /**
         * Read by `AnalyticsLocator.errorReporter` as its metrics config store, so it may be built
         * first through that path.
         */
        val configService: ConfigService by lazy { ConfigServiceFactory() }
    }
}
