/*
 * Converts between byte arrays and strings: Base64 through Android's Base64 with NO_WRAP as the
 * default flag, lowercase hex in both directions, and UTF-8 URL encoding and decoding, plus a
 * blank-string check. Conversions that can fail catch the exception, log a warning through
 * Logger.coreLog and return null. The extension functions hold the logic, and the nullable
 * overloads at the end delegate to them.
 */
package com.galvivo.core

import android.util.Base64
import java.net.URLDecoder
import java.net.URLEncoder
import kotlin.text.Charsets

object StringUtil {

    /**
     * @brief base64 인코딩
     */
    fun ByteArray.toBase64Encode(base64Flag: Int = Base64.NO_WRAP): ByteArray? {
        var ret: ByteArray? = null
        try {
            ret = Base64.encode(this, base64Flag)
        } catch (e: Exception) {
            Logger.coreLog("[StringUtil] toBase64Encode() e: " + e.message, Logger.LogType.Warning)
        }
        return ret
    }

    /**
     * @brief base64 디코딩
     */
    fun ByteArray.toBase64Decode(base64Flag: Int = Base64.NO_WRAP): ByteArray? {
        // Input that is not valid Base64 for the given flags throws IllegalArgumentException,
        // which is caught here, so the result stays null.
        var ret: ByteArray? = null
        try {
            ret = Base64.decode(this, base64Flag)
        } catch (e: Exception) {
            Logger.coreLog("[StringUtil] toBase64Decode() e: " + e.message, Logger.LogType.Warning)
        }
        return ret
    }

    /**
     * @brief 바이트 배열을 hex string으로 변경
     */
    fun ByteArray.toHexString(): String {
        return this.joinToString("") {
            // Masking with 0xff maps signed bytes to 0..255, so the byte -1 prints as "ff".
            String.format("%02x", it.toInt() and 0xff)
        }
    }

    /**
     * @breif hex string을 byte array로 변경
     */
    fun String.toHexByteArray(): ByteArray? {
        var ret: ByteArray? = null
        try {
            // Each two-character chunk becomes one byte, so "0aff" gives [10, -1]. An odd length
            // leaves a one-digit last chunk, and a non-hex character throws, giving null.
            ret = this.chunked(2).map {
                it.uppercase().toInt(16).toByte()
            }.toByteArray()
        } catch (e: Exception) {
            Logger.coreLog("[StringUtil] toHexByteArray() e: " + e.message, Logger.LogType.Warning)
        }
        return ret
    }

    /**
     * @brief urlEncoding
     */
    fun urlEncode(value: String?): String? {
        var encoded: String? = null
        try {
            // URLEncoder writes a space as "+" and percent-escapes other reserved characters using
            // their UTF-8 bytes.
            encoded = URLEncoder.encode(value, Charsets.UTF_8.name())
        } catch (e: Exception) {
            Logger.coreLog("[StringUtil] urlEncode() e: " + e.message, Logger.LogType.Warning)
        }
        return encoded
    }

    /**
     * @brief urlDecoding
     */
    fun urlDecode(value: String?): String? {
        var decoded: String? = null
        try {
            // A malformed percent escape throws and gives null, and "+" decodes to a space.
            decoded = URLDecoder.decode(value, Charsets.UTF_8.name())
        } catch (e: Exception) {
            Logger.coreLog("[StringUtil] urlDecode() e: " + e.message, Logger.LogType.Warning)
        }
        return decoded
    }

    /**
     * @brief Empty String
     */
    fun isEmptyString(value: String?): Boolean {
        // Whitespace-only text counts as empty, so "  " returns true.
        return value == null || value.isBlank()
    }

    // ---- the same, called as StringUtil.x(value)
    @JvmName("base64Encode")
    fun toBase64Encode(value: ByteArray?, base64Flag: Int = Base64.NO_WRAP): ByteArray? = value?.toBase64Encode(base64Flag)

    /**
     * These overloads compile to the same JVM parameter types as the extensions, and JvmName keeps
     * them from clashing. Null input returns null, the same as a failed conversion.
     */
    @JvmName("base64Decode")
    fun toBase64Decode(value: ByteArray?, base64Flag: Int = Base64.NO_WRAP): ByteArray? = value?.toBase64Decode(base64Flag)

    @JvmName("hexString")
    fun toHexString(value: ByteArray?): String? = value?.toHexString()

    @JvmName("hexByteArray")
    fun toHexByteArray(value: String?): ByteArray? = value?.toHexByteArray()
}
