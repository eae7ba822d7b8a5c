// Stand-in for the Moloco SDK's dispatcher provider (not served).
package com.moloco.sdk.internal.scheduling

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class SdkDispatchers(val io: CoroutineDispatcher)

fun dispatchers(): SdkDispatchers = SdkDispatchers(Dispatchers.IO)
