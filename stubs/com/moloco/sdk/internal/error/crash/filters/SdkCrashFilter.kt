// Stand-in for the Moloco SDK's crash filter (not served).
package com.moloco.sdk.internal.error.crash.filters

class SdkCrashFilter
