/*
 * Provides a base request that fills a shared JSON body with market, app, device, locale and
 * account keys, and a base response that reads a verification result and an optional notice popup.
 * The keys are added at construction, and toCoreRequest then calls putCI, serialises the body to
 * bytes and hands off to ProtocolRequest. The response is parsed once in its initializer, and its
 * success depends on the server's result code rather than on transport success alone.
 */
package com.galvivo.protocol.iapv4verify

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse

/**
 * (상속관계로 쓰일 베이스 클래스 입니다.)
 */
open class IapV4Verify : ProtocolRequest() {

    init {
        jsonBody.put(HiveKeys.KEY_market_id)
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_appversion)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_hive_country)
        jsonBody.put(HiveKeys.KEY_country)
        jsonBody.put(HiveKeys.KEY_language)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_vid)
        jsonBody.put(HiveKeys.KEY_uid)
        jsonBody.put(HiveKeys.KEY_vid_sessionkey)
        jsonBody.put(HiveKeys.KEY_uid_sessionkey)
        jsonBody.put(HiveKeys.KEY_server_id)
        jsonBody.put(HiveKeys.KEY_device_model)
        jsonBody.put(HiveKeys.KEY_os_version)
        jsonBody.put(HiveKeys.KEY_os_api_level)
        jsonBody.put(HiveKeys.KEY_sdk_version)
        jsonBody.put(HiveKeys.KEY_vid_type)
    }

    override fun toCoreRequest(): Request {
        // putCI runs before serialisation, so anything it adds reaches the body bytes.
        jsonBody.putCI()

        // JSON body 를 UTF-8 바이트 배열로 설정.
        coreRequest.body = jsonBody.toString().toByteArray()

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
    }

    open class IapV4VerifyResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {
        /**
         * Starts at -1, so a reply that fails in transport or cannot be parsed reads as not
         * successful.
         */
        var iapV4VerifyResult = -1
        var iapV4VerifyResultMsg = ""

        var title = ""
        var message = ""
        var email = ""
        var mdn = ""
        var button = ""
        var buttonUrl = ""
        var buttonAction = 0
        var isShowDialog = false

        init {
            try {
                if (coreResponse.isSuccess) {
                    // The check above uses the transport flag of coreResponse, not the overridden
                    // isSuccess below; getInt throws when result is missing or not a number, which
                    // lands in the outer catch and resets the result to -1.
                    iapV4VerifyResult = contentJSONObject.getInt("result")
                    iapV4VerifyResultMsg = contentJSONObject.optString("result_msg")

                    // 팝업 데이터. 있을수도, 없을수도 있음.
                    try {
                        val obj = contentJSONObject.optJSONObject("notice_msg_info")
                        obj?.also { jo ->
                            title = jo.optString("title")
                            message = jo.optString("message")
                            email = jo.optString("email")
                            mdn = jo.optString("phone_number")
                            button = jo.optString("btn_text")
                            // An absent btn_action becomes 3.
                            buttonAction = jo.optInt("btn_action", 3)
                            buttonUrl = jo.optString("btn_redirect_url")

                            // Set only when notice_msg_info is a JSON object; a missing or
                            // non-object value leaves the popup fields empty and the dialog
                            // hidden.
                            isShowDialog = true
                        } ?: kotlin.run {
                            isShowDialog = false
                        }
                    } catch (e: Exception) {
                        Logger.protocolLog(
                            "create Response Popup-data Exception: $e, \noriginal: \n$contentJSONObject",
                            Logger.LogType.Warning
                        )

                        isShowDialog = false
                    }
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                iapV4VerifyResult = -1
                iapV4VerifyResultMsg = "[Exception] $e"
            }
        }

        /**
         * For example, transport success with result 0 gives true, while result 5 or an exception
         * during parsing gives false.
         */
        override val isSuccess: Boolean
            get() = iapV4VerifyResult == 0
    }
}
