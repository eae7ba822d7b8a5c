package com.galvivo.permission

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.galvivo.core.HiveCoreInitializer

/**
 * The runtime permissions the game's manifest asks for, by permission group, and which of them the
 * user has not granted yet.
 */
internal object CheckPermission {
    /** the dangerous permissions the notice explains, by the group it shows them under */
    val permissionGroups: Map<String, String> = mapOf(
        "android.permission.READ_PHONE_STATE" to "android.permission-group.PHONE",
        "android.permission.CALL_PHONE" to "android.permission-group.PHONE",
        "android.permission.READ_EXTERNAL_STORAGE" to "android.permission-group.STORAGE",
        "android.permission.WRITE_EXTERNAL_STORAGE" to "android.permission-group.STORAGE",
        "android.permission.READ_CONTACTS" to "android.permission-group.CONTACTS",
        "android.permission.GET_ACCOUNTS" to "android.permission-group.CONTACTS",
        "android.permission.RECORD_AUDIO" to "android.permission-group.MICROPHONE",
        "android.permission.ACCESS_FINE_LOCATION" to "android.permission-group.LOCATION",
        "android.permission.ACCESS_COARSE_LOCATION" to "android.permission-group.LOCATION",
        "android.permission.CAMERA" to "android.permission-group.CAMERA",
        "android.permission.SEND_SMS" to "android.permission-group.SMS",
        "android.permission.READ_SMS" to "android.permission-group.SMS",
        "android.permission.READ_CALENDAR" to "android.permission-group.CALENDAR",
        "android.permission.WRITE_CALENDAR" to "android.permission-group.CALENDAR",
        "android.permission.BODY_SENSORS" to "android.permission-group.SENSORS"
    )

    /** the manifest's dangerous permissions that are not granted yet */
    val shouldShowRationalePermissions: List<String>
        get() {
            val context = HiveCoreInitializer.initContext
            val requested = runCatching {
                context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
            }.getOrNull() ?: emptyArray()
            return requested.filter {
                it in permissionGroups && ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
            }
        }

    /** true when every permission the notice would explain is granted already */
    fun isChecked(): Boolean = shouldShowRationalePermissions.isEmpty()
}
