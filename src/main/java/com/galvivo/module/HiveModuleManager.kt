package com.galvivo.module

import java.util.concurrent.ConcurrentHashMap

/**
 * Registry of the SDK's modules: each module announces itself with [discover] at start-up and
 * is found by the class name of any module interface it implements.
 */
object HiveModuleManager {
    private val modules = ConcurrentHashMap<String, HiveModule>()

    fun discover(module: HiveModule) {
        moduleNamesOf(module).forEach { modules[it] = module }
        modules[module.javaClass.name] = module
    }

    fun getHiveModule(className: String): HiveModule? = modules[className]

    /** every module discovered, once */
    fun getHiveModules(): Collection<HiveModule> = modules.values.toSet()

    /** the names of the module interfaces [module] implements, nearest first */
    internal fun moduleNamesOf(module: HiveModule): List<String> {
        val names = LinkedHashSet<String>()
        fun collect(type: Class<*>) {
            type.interfaces.forEach { face ->
                if (face != HiveModule::class.java && HiveModule::class.java.isAssignableFrom(face)) names += face.name
            }
            type.interfaces.forEach { collect(it) }
            type.superclass?.let { collect(it) }
        }
        collect(module.javaClass)
        return names.toList()
    }
}
