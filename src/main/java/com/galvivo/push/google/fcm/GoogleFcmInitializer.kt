/*
 * Plugs the FCM backend into the push module at app startup through androidx.startup. create
 * registers this module with HiveModuleManager and hands PushImpl a new Fcm built on the
 * application context, while dependencies makes startup run the two core initializers first.
 */
package com.galvivo.push.google.fcm

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.base.HiveInitializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.push.GoogleFcm
import com.galvivo.push.PushImpl

class GoogleFcmInitializer : Initializer<GoogleFcmInitializer>, GoogleFcm {

    override fun create(context: Context): GoogleFcmInitializer {
        HiveModuleManager.discover(this@GoogleFcmInitializer)
        PushImpl.apply {
            addRemotePushInstance(
                Fcm(context.applicationContext, PushImpl.RemotePushType.FCM)
            )
        }
        return this
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf(
            HiveCoreInitializer::class.java,
            HiveInitializer::class.java
        )
    }

    override fun getVersionInfo(): MutableMap<String, String> {
        return HashMap<String, String>().apply {
            put(ModuleCheckName.Hive_Push_Google_Fcm, "25.1.3")
            // The Firebase messaging entry is added inside runCatching, and any failure is
            // dropped, so the map still holds the push module entry.
            runCatching { put(ModuleCheckName.Firebase_Messaging, "24.0.2") }
                .getOrElse { }
        }
    }
}
