package com.galvivo.core.configuration

/**
 * Colour theme of the SDK's views; servers take it as lowerCaseValue.
 */
enum class HiveTheme(val lowerCaseValue: String) {
    HiveLight("hivelight"),
    HiveDark("hivedark");

    companion object {
        fun getEnum(value: String): HiveTheme? = values().firstOrNull { it.lowerCaseValue.equals(value, ignoreCase = true) }
    }
}
