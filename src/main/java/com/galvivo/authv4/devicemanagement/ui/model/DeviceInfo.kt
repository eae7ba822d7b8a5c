/*
 * Holds one device record read from JSON; the record is identified by seq alone for equality and
 * hashing, and sorted by addDate text.
 */
package com.galvivo.authv4.devicemanagement.ui.model

import org.json.JSONObject

data class DeviceInfo(
    val seq: String,
    val os: String,
    val deviceModel: String,
    val deviceName: String,
    var addDate: String
) : Comparable<DeviceInfo> {
    /**
     * org.json optString returns an empty string for a missing key, so absent fields become ""
     * instead of throwing.
     */
    constructor(jsonObject: JSONObject) : this(
        jsonObject.optString("seq"),
        jsonObject.optString("os"),
        jsonObject.optString("device_model"),
        jsonObject.optString("device_name"),
        jsonObject.optString("add_date")
    )

    override fun equals(other: Any?): Boolean {
        // Only seq counts, so two records with equal seq but different names are equal and
        // collapse to one in sets.
        return if (other is DeviceInfo) this.seq == other.seq
        else false
    }

    override fun hashCode(): Int {
        return seq.hashCode()
    }

    override fun compareTo(other: DeviceInfo): Int {
        // Plain string comparison, so "9" sorts after "10".
        return addDate.compareTo(other.addDate)
    }
}
