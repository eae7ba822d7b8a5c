/*
 * Plugs the Hercules security module into app startup. androidx.startup calls create, which
 * registers this object with the module manager and subscribes to Hive lifecycle events. When
 * setup or initialization finishes, the native library is loaded and ProviderHercules is
 * initialized if Configuration.useHercules is set. Sign-in forwards a player id to
 * ProviderHercules.
 */
package com.galvivo.hercules

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.base.Android
import com.galvivo.core.Configuration
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.Logger
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.HiveHercules
import com.galvivo.standalone.HiveLifecycle

class HerculesInitializer : Initializer<HerculesInitializer>, HiveHercules{
    override fun create(context: Context): HerculesInitializer {
        HiveModuleManager.discover(this)
        // Both setup-finished and initialize-finished call processInitHercules, so the
        // load-and-initialize path runs once for each of these events.
        HiveLifecycle.registerHiveLifecycleListeners(object : HiveLifecycle.HiveLifecycleListener{
            override fun onSetupFinished() {
                processInitHercules()
            }

            override fun onInitializeFinished() {
                processInitHercules()
            }

            // A sign-in before initialization has succeeded only logs an error, because
            // setPlayerId returns early.
            override fun onSignIn(hiveAccount: HiveLifecycle.HiveAccount) {
                // Fall back to the uid when the account has no vid
                val playerId = if (hiveAccount.vid.isNullOrEmpty()) hiveAccount.uid else hiveAccount.vid
                ProviderHercules.setPlayerId(playerId)
            }
        })
        return this
    }

    /**
     * Because HiveCoreInitializer is listed here, androidx.startup runs it before create.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> =
        listOf<Class<out Initializer<*>>>(HiveCoreInitializer::class.java)

    private fun processInitHercules() {
        if (Configuration.useHercules) {
            Logger.w("[Hercules] Hercules is enabled.")
            // Any throwable from these three calls reaches getOrElse, which logs it and calls
            // Android.finish().
            runCatching {
                System.loadLibrary("Hercules")
                ProviderHercules.initialize()
                ProviderHercules.setDeviceId(HiveLifecycle.account.did)
            }.getOrElse { e ->
                Logger.e("[Hercules] Hercules native library(so) does not found. $e")
                Android.finish()
            }
        } else {
            Logger.w("[Hercules] Hercules is disabled.")
        }
    }

    override fun getVersionInfo(): Map<String, String> {
        val map: MutableMap<String, String> = HashMap()
        map[ModuleCheckName.Hive_Hercules] = "25.1.3"
        runCatching {
            map[ModuleCheckName.Hercules_Security] = "20241120"
        }
        return map
    }
}
