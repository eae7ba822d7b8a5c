package com.galvivo.core

import android.util.Base64
import java.net.URLDecoder
import java.net.URLEncoder

/**
 * 문자열 처리 관련 유틸 확장 함수
 */
object StringUtil {
    /**
     * ByteArray Base64 인코딩
     *
     * @param base64Flag Base64 인코딩 설정값
     */
    fun ByteArray.toBase64Encode(base64Flag: Int = Base64.NO_WRAP): ByteArray? {
        return try {
            Base64.encode(this, base64Flag)
        }catch (e: Exception) {
            Logger.coreLog( "[StringUtil] toBase64Encode() e: ${e.message}", Logger.LogType.Warning)
            null
        }
    }

    /**
     * ByteArray Base64 디코딩
     *
     * @param base64Flag Base64 디코딩 설정값
     */
    fun ByteArray.toBase64Decode(base64Flag: Int = Base64.NO_WRAP): ByteArray? {
        return try {
            Base64.decode(this, base64Flag)
        }catch (e: Exception) {
            Logger.coreLog( "[StringUtil] toBase64Decode() e: ${e.message}", Logger.LogType.Warning)
            null
        }
    }

    /**
     * ByteArray 를 HEX 형식으로 변환
     */
    fun ByteArray.toHexString(): String {
        return joinToString("") {
            "%02x".format(it.toInt() and 0xFF)
        }
    }

    /**
     * HEX String 값을 ByteArray 형태로 변경
     */
    fun String.toHexByteArray(): ByteArray? {
        return try {
            chunked(2).map { it.uppercase().toInt(16).toByte() }.toByteArray()
        }catch (e: Exception) {
            Logger.coreLog("[StringUtil] toHexByteArray() e: ${e.message}", Logger.LogType.Warning)
            null
        }
    }

    /**
     * URL Encode
     *
     * @param value Encode 문자열
     */
    fun urlEncode(value: String?): String? {
        return try {
            URLEncoder.encode(value, Charsets.UTF_8.name())
        }catch (e: Exception) {
            Logger.coreLog("[StringUtil] urlEncode() e: ${e.message}", Logger.LogType.Warning)
            null
        }
    }

    /**
     * URL Decode
     *
     * @param value Decode 문자열
     */
    fun urlDecode(value: String?): String? {
        return try {
            URLDecoder.decode(value, Charsets.UTF_8.name())
        }catch (e: Exception) {
            Logger.coreLog("[StringUtil] urlDecode() e: ${e.message}", Logger.LogType.Warning)
            null
        }
    }

    /**
     * 빈문자열 체크
     */
    fun isEmptyString(value: String?): Boolean {
        return value.isNullOrBlank()
    }
}
