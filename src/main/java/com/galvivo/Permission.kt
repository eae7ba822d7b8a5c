package com.galvivo

/**
 * The permission notice's content: the device permissions the game asks for, explained, and what the
 * game gives in return (deprecated since 4.16.2 with its view; the data stays).
 */
object Permission {
    @JvmStatic val TAG: String = Permission::class.java.simpleName

    /** the kind of a permission shown in the notice; [id] is what the engine gets */
    enum class PermissionViewCategory(val id: Int) {
        COMMON(0), PHONE(1), STORAGE(2), CONTACTS(3), MICROPHONE(4), LOCATION(5), CAMERA(6), SMS(7), CALENDAR(8), SENSORS(9)
    }

    /** one permission (a permission group name, or "Common") as the notice explains it */
    class PermissionViewUnitData(
        val title: String,
        val contents: String,
        val nativePermissionName: String,
        val permissionCategory: PermissionViewCategory
    )

    /** the notice: its title, the permissions asked for and the common explanations */
    class PermissionViewData(
        val contents: String,
        val permissions: ArrayList<PermissionViewUnitData>,
        val commons: ArrayList<PermissionViewUnitData>
    )

    fun interface PermissionViewDataListener {
        fun onPermissionViewData(result: ResultAPI, data: PermissionViewData?)
    }
}
