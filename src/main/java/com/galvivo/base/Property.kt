package com.galvivo.base

import com.galvivo.core.PropertyManager
import com.galvivo.core.Property as CoreProperty

/**
 * The SDK's settings kept on the device (encrypted, see core.Property), reached as Property.INSTANCE.
 */
open class Property internal constructor(private val load: () -> CoreProperty) {
    /** settings kept in a file of their own */
    constructor(fileName: String) : this({ PropertyManager.getInstance(fileName) })

    private val property: CoreProperty by lazy(load)

    fun getValue(key: String): String? = property[key]

    fun getValue(key: String, defValue: String): String = property[key, defValue]

    /** a null value removes the key */
    fun setValue(key: String, value: String?) {
        if (value == null) property.remove(key) else property[key] = value
    }

    fun removeValue(key: String) = property.remove(key)

    fun writeProperties(): Boolean = property.write()

    companion object {
        private const val FILE_NAME = "hive.properties"

        val INSTANCE: Property by lazy { Property { PropertyManager.getInstance(FILE_NAME) } }
    }
}

/**
 * Settings kept in the cache folder, which the system may clear.
 */
class CacheProperty(fileName: String) : Property({ PropertyManager.getCacheInstance(fileName) })
