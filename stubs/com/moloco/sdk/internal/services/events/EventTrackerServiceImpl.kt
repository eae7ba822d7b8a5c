// Stand-in for the Moloco SDK's event tracker (not served).
package com.moloco.sdk.internal.services.events

import com.moloco.sdk.internal.services.ConnectionMonitor
import com.moloco.sdk.internal.services.DeviceInfoService
import com.moloco.sdk.internal.services.FileStorage
import com.moloco.sdk.internal.services.NetworkStatusMonitor
import com.moloco.sdk.internal.services.StorageProvider
import com.moloco.sdk.internal.services.proto.ProtoProvider
import com.moloco.sdk.internal.services.usertracker.UserProfileProvider
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.EventTrackerService
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.PlatformInfo

class EventTrackerServiceImpl(
    val deviceInfoService: DeviceInfoService,
    val connectionMonitor: ConnectionMonitor,
    val networkStatusMonitor: NetworkStatusMonitor,
    val storageProvider: StorageProvider,
    val userProfileProvider: UserProfileProvider,
    val fileStorage: FileStorage,
    val protoProvider: ProtoProvider,
    val platformInfo: PlatformInfo,
    val sdkVersion: String,
) : EventTrackerService
