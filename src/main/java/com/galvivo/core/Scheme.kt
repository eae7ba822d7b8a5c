package com.galvivo.core

import android.net.Uri

/**
 * Hive 프레임워크 스킴 정보
 *
 * @property scheme 스킴 이름
 * @property host 호스트 정보
 * @property path 경로 정보
 * @property parameter 파라미터 정보
 * @property url 스킴 적용 전 URL 정보
 */
data class Scheme (
    var scheme: String?,
    var host: String?,
    var path: String?,
    var parameter: MutableMap<String, String> = mutableMapOf(),
    var url: String
) {
    constructor(uri: Uri): this(uri.scheme, uri.host, uri.path, url = uri.toString()) {
        kotlin.runCatching {
            uri.queryParameterNames
        }.onSuccess { paramaters ->
            paramaters.forEach { key ->
                try {
                    parameter[key] = uri.getQueryParameter(key)
                }catch (ex: Exception) {
                    Logger.w("[Scheme] getQueryParameter Exception : ${ex}")
                }
            }
        }.onFailure { throwable ->
            Logger.w("[Scheme] if this isn't a hierarchical URI. Throwable: ${throwable.message}")
        }
    }

    constructor(stringUrl: String): this(Uri.parse(stringUrl))

}
