package com.galvivo.configuration

import com.galvivo.module.HiveModuleManager
import org.json.JSONObject

/**
 * Reports the versions of the modules in the game to the servers.
 */
object ModuleChecker {
    /** puts every discovered module's versions into [json] */
    fun includeJsonDataHiveModuleVersionInfo(json: JSONObject) {
        HiveModuleManager.getHiveModules().forEach { module ->
            runCatching { module.getVersionInfo() }.getOrNull()?.forEach { (name, version) -> json.put(name, version) }
        }
    }
}
