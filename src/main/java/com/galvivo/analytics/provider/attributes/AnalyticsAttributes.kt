package com.galvivo.analytics.provider.attributes

import org.json.JSONObject

/**
 * An event's attributes: those meant for one provider only (by provider name) and those for all.
 */
class AnalyticsAttributes(val moduleSpecificAttributes: JSONObject, val customAttributes: JSONObject) {
    /** the form the providers' sendEventWithAttributes gets */
    fun toJson(): JSONObject = JSONObject()
        .put("moduleSpecificAttributes", moduleSpecificAttributes)
        .put("customAttributes", customAttributes)
}
