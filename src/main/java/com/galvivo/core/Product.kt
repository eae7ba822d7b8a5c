package com.galvivo.core

import android.content.pm.PackageInfo

/**
 * The game application the SDK runs in.
 */
object Product {
    private val packageInfo: PackageInfo?
        get() = runCatching {
            HiveCoreInitializer.initContext.let { it.packageManager.getPackageInfo(it.packageName, 0) }
        }.getOrNull()

    fun getAppIdentifier(): String = HiveCoreInitializer.initContext.packageName

    fun getApplicationName(): String = HiveCoreInitializer.initContext.let {
        it.applicationInfo.loadLabel(it.packageManager).toString()
    }

    fun getBuildVersion(): String = packageInfo?.versionName ?: ""

    fun getAppVersionCode(): Long = packageInfo?.longVersionCode ?: 0L
}
