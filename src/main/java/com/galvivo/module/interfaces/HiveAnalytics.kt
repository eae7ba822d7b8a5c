package com.galvivo.module.interfaces

import android.app.Activity
import com.galvivo.module.HiveModule

/** the Analytics module (analytics.AnalyticsImpl), found by the Analytics facade */
interface HiveAnalytics : HiveModule {
    fun onPause(activity: Activity)

    override fun getVersionInfo(): Map<String, String> = emptyMap()
}
