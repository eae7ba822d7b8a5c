/*
 * Keeps one Property and one CacheProperty per file name for the life of the process. Each is
 * created on the first request for that name and the same object is returned afterwards. Which
 * constructor is used depends on the cloud check in Configuration at the moment of that first
 * request. The Context overload only records the application context before delegating.
 */
package com.galvivo.core

import android.content.Context
import com.galvivo.core.Logger.coreLog

object PropertyManager {
    /**
     * Both maps are keyed by file name and kept apart, so one name can hold both a Property and a
     * CacheProperty.
     */
    private val propertyMap : MutableMap<String, Property> = mutableMapOf()
    private val cachePropertyMap : MutableMap<String, CacheProperty> = mutableMapOf()

    /**
     * Property instance get.
     *
     * @param fileName   Creation or read file name
     *
     * @return Property instance.
     */
    fun getInstance(fileName: String) : Property {
        var instance = propertyMap[fileName]
        // Only a missing entry reaches this branch, so the cloud check and its debug log run once
        // per file name.
        if (instance == null) {
            instance = if (Configuration.isRunningInFacebookCloud()) {
                "PropertyManager.getInstance() isRunningInFacebookCloud true.".coreLog(
                    Logger.LogType.Debug
                )
                Property(fileName, fixedKey = true)
            } else {
                Property(fileName)
            }

            propertyMap[fileName] = instance
        }
        return instance
    }

    /**
     * Property instance get.
     *
     * @param context   HiveCoreInitializer.initContext 설정을 위한 필요 객체.
     * @param fileName   Creation or read file name
     *
     * @return Property instance.
     */
    fun getInstance(context: Context, fileName: String) : Property {
        // The application context is stored, not the given one, so this process-wide field does
        // not keep a shorter-lived component. Each call overwrites the previous value.
        HiveCoreInitializer.initContext = context.applicationContext
        return getInstance(fileName)
    }

    fun getCacheInstance(fileName: String) : CacheProperty {
        var instance = cachePropertyMap[fileName]
        if (instance == null) {
            instance = if (Configuration.isRunningInFacebookCloud()) {
                "PropertyManager.getInstance() isRunningInFacebookCloud true.".coreLog(
                    Logger.LogType.Debug
                )
                CacheProperty(fileName, true)
            } else {
                CacheProperty(fileName)
            }

            cachePropertyMap[fileName] = instance
        }
        return instance
    }
}
