package com.galvivo.core

/**
 * A [Property] kept in the cache folder: the system may clear it.
 */
class CacheProperty(fileName: String, fixedKey: Boolean = false) :
    Property(fileName, HiveCoreInitializer.initContext.cacheDir.path + "/hive", fixedKey)
