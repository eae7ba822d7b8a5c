package com.galvivo.auth

/** keys of the sign-in's settings kept on the device (base.Property) */
object AuthKeys {
    /** set once the permission notice's data was handed to the game */
    const val PERMISSION_VIEW_DATA_SHOWN = "auth.permission_view_data_shown"
}
