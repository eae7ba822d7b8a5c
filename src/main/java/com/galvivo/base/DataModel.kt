package com.galvivo.base

import java.io.Serializable
import org.json.JSONObject

/**
 * Base of the SDK's data classes: their public properties as JSON.
 */
open class DataModel : Serializable {
    open fun toJSON(): JSONObject = Android.fieldToJSON(this)

    override fun toString(): String = toJSON().toString()
}
