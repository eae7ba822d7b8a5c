package com.galvivo.module.interfaces

import android.content.Context
import com.galvivo.module.HiveModule

/** Google Play services as the SDK's base uses them */
interface GoogleBase : HiveModule {
    fun installProvider(context: Context)

    /** calls [callback] with the advertising id and the limit-ad-tracking setting, off the main thread */
    fun getAdvertisingClientInfo(context: Context, callback: (gaid: String?, lat: Boolean) -> Unit)

    fun isGooglePlayServicesAvailable(context: Context, show: Boolean, minApkVersion: Int): Boolean
}
