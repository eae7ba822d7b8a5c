package com.galvivo.core

import org.json.JSONObject

/**
 * HTTP 통신 결과 수신 정보 바인딩 클래스
 *
 * @property httpStatusCode HTTP Status Code
 * @property header 응답 헤더
 * @property content 응답 본문 Byte 배열 데이터
 * @property request 해당 응답의 요청 정보
 * @property result 응답 결과
 * @property logContent 로그 출력을 위한 응답 본문 데이터
 * @property connectLatency 소켓 연결 지연 시간 (ms)
 * @property transportLatency 응답 수신 후 전송에 걸린 시간 (ms)
 * @property responseLatency 요청 전송 후 응답 수신에 걸린 시간 (ms)
 * @property networkType 네트워크 연결 타입
 * @property sessionGuid 응답의 세션 GUID
 * @property sessionIndex 응답 세션 순서 (1, 2, 3...)
 */
open class Response (
        var httpStatusCode: Int = 0,
        // header names are case-insensitive (RFC 9110): a server may send TIMESTAMP as Timestamp
        var header: MutableMap<String, String> = java.util.TreeMap(String.CASE_INSENSITIVE_ORDER),
        var content: ByteArray? = null,
        var request: Request,
        var result: Result
){
    constructor(response: Response): this (
        response.httpStatusCode,
        response.header,
        response.content,
        response.request,
        response.result
    ) {
        connectLatency = response.connectLatency
        transportLatency = response.transportLatency
        responseLatency = response.responseLatency
        networkType = response.networkType
        sessionGuid = response.sessionGuid
        sessionIndex = response.sessionIndex
    }

    open val isSuccess: Boolean get() { return result.isSuccess }

    fun isFailure(): Boolean { return !isSuccess }

    private var isPrintedLogContent = false

    // 설정된 값이 없으면 응답 본문을 JSON 형식(실패 시 원문)으로 반환한다.
    var logContent: String? = null
        get() {
            return if (field.isNullOrBlank()) {
                content?.let { responseByteArray ->
                    try {
                        JSONObject(responseByteArray.toString(Charsets.UTF_8)).toString(4)
                    } catch (e: Exception) {
                        responseByteArray.toString(Charsets.UTF_8)
                    }
                }
            } else {
                field
            }
        }
        set(value) {
            field = value
            if (!isPrintedLogContent) {
                // 요청 별로 설정
                if (request.printNetworkLog) {
                    Logger.coreLog("Network [${this.request.hashCode()}] network response. $this")
                }
                isPrintedLogContent = true
            }
        }

    var connectLatency: Long = -1L

    var transportLatency: Long = -1L

    var responseLatency: Long = -1L

    var networkType: String = "unknown"

    var sessionGuid: String = ""

    var sessionIndex: Int = 0

    override fun toString(): String {
        var index = true
        val headerText = StringBuffer()
        header.forEach { (key, value) ->
            headerText.append("${if (index) { index = false; "" } else { "\n         " }}$key=[$value]")
        }
        return "\n\n  [Response] : \n" +
                "url = ${request.url}\n" +
                "result = $result\n" +
                "sessionGuid = $sessionGuid\n" +
                "sessionIndex = $sessionIndex\n" +
                "httpStatusCode = $httpStatusCode\n" +
                "header = $headerText\n" +
                "human readable content = \n$logContent\n"
    }
}
