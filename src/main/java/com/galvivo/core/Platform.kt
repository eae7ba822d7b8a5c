package com.galvivo.core

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import java.net.NetworkInterface
import java.util.Locale

/**
 * The device and OS the SDK runs on.
 */
object Platform {
    /** platform code the servers know Android by */
    const val platform: String = "A"

    private val context: Context get() = HiveCoreInitializer.initContext

    fun isGrantedPermission(permission: String): Boolean =
        context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    @SuppressLint("HardwareIds")
    fun getAndroidId(): String? = runCatching {
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }.getOrNull()

    fun getDeviceModel(): String? = Build.MODEL

    fun getOsVersion(): String = Build.VERSION.RELEASE ?: ""

    fun getOsAPILevel(): Int = Build.VERSION.SDK_INT

    fun getCountry(): String? = Locale.getDefault().country.takeIf { it.isNotBlank() }

    fun getLanguage(): String? = Locale.getDefault().language.takeIf { it.isNotBlank() }

    fun getCpuType(): String = Build.SUPPORTED_ABIS.firstOrNull() ?: ""

    fun getMacAddress(): String? = runCatching {
        NetworkInterface.getNetworkInterfaces()?.toList()
            ?.firstOrNull { it.name.equals("wlan0", ignoreCase = true) }
            ?.hardwareAddress?.joinToString(":") { "%02X".format(it) }
    }.getOrNull()

    @SuppressLint("MissingPermission", "HardwareIds")
    fun getMdn(): String? = runCatching {
        (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.line1Number
    }.getOrNull()?.takeIf { it.isNotBlank() }

    /**
     * @return "wifi", "mobile", "ethernet", "other", or "notConnected" when there is no network
     */
    fun readNetworkType(): String {
        if (!HiveCoreInitializer.isInitContextInitialized()) return "unknown"
        return runCatching {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return "notConnected"
            when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "mobile"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
                else -> "other"
            }
        }.getOrDefault("unknown")
    }
}
