// Stand-in for Moloco's core services (xenoss core, not served).
package com.moloco.sdk.xenoss.sdkdevkit.android.core.services

interface EventTrackerService
interface PlatformInfo
