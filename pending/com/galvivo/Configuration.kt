package com.galvivo

import android.content.Context
import com.galvivo.authv4.AuthV4Network
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.HiveCoreInitializer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.galvivo.core.Configuration as CoreConfiguration

/** stands in for the lead's root Configuration facade until it is in the build (see pending/README.md) */
object Configuration {
    fun interface GetMetaDataListener {
        fun onGetMetaData(result: ResultAPI, data: String)
    }

    var useLog: Boolean
        get() = ConfigurationImpl.hiveConfig.optBoolean("useLog")
        set(value) { ConfigurationImpl.hiveConfig.put("useLog", value) }

    fun getMetaData(key: String, forceReload: Boolean, listener: GetMetaDataListener) {
        val kept = CoreConfiguration.getMetaData()
        if (!forceReload && kept != null) {
            listener.onGetMetaData(ResultAPI(), kept.optString(key))
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            val (result, _, _) = AuthV4Network.Provision.getMetadataInitInteraction(forceReload)
            listener.onGetMetaData(result, CoreConfiguration.getMetaData()?.optString(key) ?: "")
        }
    }

    fun getContext(): Context = HiveCoreInitializer.initContext
}
