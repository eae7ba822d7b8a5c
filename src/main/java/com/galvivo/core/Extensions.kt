package com.galvivo.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import java.io.ByteArrayInputStream
import java.io.ObjectInputStream
import java.nio.ByteBuffer
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/** declares [key] in the body; Protocol.setParam gives it its value */
fun JSONObject.put(key: HiveKeys): JSONObject = put(key.value, JSONObject.NULL)

fun JSONObject.put(key: HiveKeys, value: Any?): JSONObject = put(key.value, value)

/** the same as json.put(key) */
@JvmName("putKey")
fun put(json: JSONObject, key: HiveKeys): JSONObject = json.put(key)

/** the same as json.put(key, value) */
@JvmName("putKeyValue")
fun put(json: JSONObject, key: HiveKeys, value: Any?): JSONObject = json.put(key, value)

/** puts [value] under [key] only when it is set */
fun JSONObject.putCheck(key: String, value: Any?) {
    if (value != null && value != JSONObject.NULL && value.toString().isNotEmpty()) {
        put(key, value)
    }
}

/** puts the common client information every request carries where the body left it unset */
fun JSONObject.putCI(): JSONObject {
    fun fill(key: HiveKeys, value: Any) {
        if (isNull(key.value)) put(key.value, value)
    }
    fill(HiveKeys.KEY_appid, Configuration.appId)
    fill(HiveKeys.KEY_sdk_version, Configuration.sdkVersion)
    fill(HiveKeys.KEY_os, Platform.platform)
    return this
}

/** true when both hold the same keys with equal values, nested objects and arrays compared the same way */
fun similar(a: JSONObject, b: JSONObject?): Boolean {
    if (b == null || a.length() != b.length()) return false
    return a.keys().asSequence().all { key -> b.has(key) && similarValue(a.opt(key), b.opt(key)) }
}

private fun similarValue(a: Any?, b: Any?): Boolean = when {
    a is JSONObject -> b is JSONObject && similar(a, b)
    a is JSONArray -> b is JSONArray && a.length() == b.length() && (0 until a.length()).all { similarValue(a.opt(it), b.opt(it)) }
    a is Number && b is Number -> a.toDouble() == b.toDouble()
    else -> a == b
}

fun UUID.asBytes(): ByteArray =
    ByteBuffer.allocate(16).putLong(mostSignificantBits).putLong(leastSignificantBits).array()

/** the map a [Property] file holds, as Property.write serialised it */
@Suppress("UNCHECKED_CAST")
fun ByteArray.toMutableMap(): MutableMap<String, String>? =
    ObjectInputStream(ByteArrayInputStream(this)).use { it.readObject() as? MutableMap<String, String> }

fun Context.startActivityCatching(intent: Intent, onError: ((Exception) -> Unit)? = null) {
    try {
        if (this !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    } catch (e: Exception) {
        Logger.w("[startActivityCatching] $intent: $e")
        onError?.invoke(e)
    }
}

fun Activity.startActivityForResultCatching(intent: Intent, requestCode: Int, onError: ((Exception) -> Unit)? = null) {
    try {
        startActivityForResult(intent, requestCode)
    } catch (e: Exception) {
        Logger.w("[startActivityForResultCatching] $intent: $e")
        onError?.invoke(e)
    }
}
