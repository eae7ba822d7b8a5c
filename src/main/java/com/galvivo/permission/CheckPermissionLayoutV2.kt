package com.galvivo.permission

import android.app.Activity
import android.content.res.Resources
import com.galvivo.Permission

/**
 * The permission notice's texts (strings hive_permission_*), read in the activity's language or in
 * the [Resources] of another.
 */
internal class CheckPermissionLayoutV2(private val activity: Activity) {

    /** the permission groups of the permissions not granted yet, each once */
    fun getPermissionList(): List<String> =
        CheckPermission.shouldShowRationalePermissions.mapNotNull { CheckPermission.permissionGroups[it] }.distinct()

    fun getCommonList(): List<String> = listOf(COMMON)

    fun getTitleStr(resources: Resources = activity.resources): String = string(resources, "hive_permission_title")

    /** [index] 0: the group's title, 1: its explanation */
    fun getContentsStr(permissionGroup: String, index: Int): String = getContentsStr(activity.resources, permissionGroup, index)

    fun getContentsStr(resources: Resources, permissionGroup: String, index: Int): String =
        string(resources, "hive_permission_${permissionGroup.substringAfterLast('.').lowercase()}_${if (index == 0) "title" else "contents"}")

    fun getCommonContentsStr(common: String, index: Int): String = getCommonContentsStr(activity.resources, common, index)

    fun getCommonContentsStr(resources: Resources, common: String, index: Int): String = getContentsStr(resources, common, index)

    fun getPermissionViewCategory(permissionGroup: String): Permission.PermissionViewCategory =
        Permission.PermissionViewCategory.values().firstOrNull { it.name.equals(permissionGroup.substringAfterLast('.'), true) }
            ?: Permission.PermissionViewCategory.COMMON

    private fun string(resources: Resources, name: String): String {
        val id = resources.getIdentifier(name, "string", activity.packageName)
        return if (id == 0) "" else resources.getString(id)
    }

    companion object {
        const val COMMON = "Common"
    }
}
