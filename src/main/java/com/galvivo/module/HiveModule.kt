package com.galvivo.module

/**
 * A module of the SDK (a feature or a provider library) that HiveModuleManager finds by the name
 * of its module.interfaces type.
 */
interface HiveModule {
    /** versions of this module and of the libraries it runs on, by ModuleCheckName */
    fun getVersionInfo(): Map<String, String>

    /** the name it is found by: that of the first module interface it implements */
    fun getHiveModuleName(): String = HiveModuleManager.moduleNamesOf(this).firstOrNull() ?: javaClass.name
}
