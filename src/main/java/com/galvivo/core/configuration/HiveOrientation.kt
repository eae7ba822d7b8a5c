package com.galvivo.core.configuration

/**
 * Screen orientation of the SDK's views (hive_config.xml, Configuration.setHiveOrientation).
 */
enum class HiveOrientation(val value: String) {
    LANDSCAPE("landscape"),
    PORTRAIT("portrait"),
    UNDEFINED("undefined"),
    ALL("all");

    companion object {
        fun getEnum(value: String): HiveOrientation = values().firstOrNull { it.value.equals(value, ignoreCase = true) } ?: UNDEFINED
    }
}
