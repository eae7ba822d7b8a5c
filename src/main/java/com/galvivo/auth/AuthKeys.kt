package com.galvivo.auth

/** keys of what the v1 Auth keeps in base.Property */
object AuthKeys {
    /** set once the permission notice was shown */
    const val PERMISSION_VIEW_DATA_SHOWN = "auth.permission_view_data_shown"
}
