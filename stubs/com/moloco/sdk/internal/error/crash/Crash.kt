// Stand-in for the Moloco SDK's crash handling (not served).
package com.moloco.sdk.internal.error.crash

import com.moloco.sdk.internal.error.api.ErrorResponseReporter
import com.moloco.sdk.internal.error.crash.filters.SdkCrashFilter

class CrashFilteringTracker(val filters: List<SdkCrashFilter>, val errorResponseReporter: ErrorResponseReporter)

interface CrashHandler

class CrashHandlerImpl(val crashFilteringTracker: CrashFilteringTracker) : CrashHandler
