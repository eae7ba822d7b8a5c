package com.galvivo.core

/**
 * 요청/응답 객체 클래스
 *
 * @param code 결과 상태
 * @param message 결과 메시지
 */
data class Result(var code: Code = Code.Success) {
    /**
     * 결과 타입 별 이넘 값
     *
     * @param value 결과 값
     */
    enum class Code(val value: Int) {
        /**
         * 성공
         */
        Success(0),

        /**
         * 실패
         */
        Failed(- 100),

        /**
         * 파라메터 오류
         */
        InvalidParameters(- 101),

        /**
         * 데이터 복호화 불능
         */
        DecryptionFailed(- 102),

        /**
         * 요청 취소
         */
        Canceled(- 200),

        /**
         * 통신 타임아웃
         */
        Timeout(- 300),

        /**
         * 소켓 접속 안됨
         */
        NotConnected(- 400),

        /**
         * 알수없는 오류
         */
        Unknown(- 9999),
    }

    constructor(code: Code, message: String?): this(code) {
        this.message = if (!message.isNullOrBlank()) {
            message
        } else {
            code.name
        }
    }

    var message: String = code.name

    val isSuccess: Boolean get() { return (code.value >= 0) }

    fun isFailure(): Boolean { return !isSuccess }
}
