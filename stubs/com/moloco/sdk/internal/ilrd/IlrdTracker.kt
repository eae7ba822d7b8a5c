// Stand-in for the Moloco SDK's impression-level revenue tracker (not served).
package com.moloco.sdk.internal.ilrd

import android.content.Context

class IlrdTracker(val appContext: Context)
