package com.galvivo.core.configuration

/**
 * Server zone: which of the four addresses of each server group (protocol.<Name>HexUrl) is used.
 */
enum class HiveZoneType(val value: String) {
    REAL("real"),
    SANDBOX("sandbox"),
    TEST("test"),
    DEV("dev");

    companion object {
        fun getEnum(value: String): HiveZoneType? = values().firstOrNull { it.value.equals(value, ignoreCase = true) }
    }
}
