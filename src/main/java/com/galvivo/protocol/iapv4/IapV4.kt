/*
 * Base for the IAP v4 requests: its init lists the fields every subclass sends, and each subclass
 * adds its own keys and sets coreRequest.url before calling toCoreRequest here, which serializes
 * jsonBody into the body. Replies are parsed by IapV4Response, where the server's result code
 * rather than transport status decides isSuccess, and an optional notice block fills the dialog
 * fields.
 */
package com.galvivo.protocol.iapv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse

open class IapV4: ProtocolRequest() {
    init {
        jsonBody.put(HiveKeys.KEY_api)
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
        jsonBody.put(HiveKeys.KEY_api_ver)
    }

    /**
     * Runs after the subclass has set the URL; jsonBody must be complete before this point,
     * because later puts no longer reach the byte array taken from it.
     */
    override fun toCoreRequest(): Request {
        jsonBody.putCI()
        coreRequest.body = jsonBody.toString().toByteArray()
        return super.toCoreRequest()
    }

    /**
     * Left empty; each subclass calls it and then builds its own typed response.
     */
    override fun toResponse(coreResponse: Response) {
        // Do nothing
    }

    open class IapV4Response(coreResponse: Response) : ProtocolResponse(coreResponse) {
        /**
         * Stays -1 unless a result code is parsed, so transport failure or a parse error leaves it
         * here.
         */
        var iapV4Result: Int = -1
        var iapV4ResultMsg: String = ""

        var title: String = ""
        var message: String = ""
        var email: String = ""
        var mdn: String = ""
        var button: String = ""
        var buttonUrl: String = ""
        /**
         * Becomes 3 when notice_msg_info has no btn_action.
         */
        var buttonAction: Int = 0
        var isShowDialog: Boolean = false

        init {
            try {
                if (coreResponse.isSuccess) {
                    // getInt throws when result is missing or not a number; the outer catch then
                    // keeps -1 and stores the exception text.
                    iapV4Result = contentJSONObject.getInt("result")
                    iapV4ResultMsg = contentJSONObject.optString("result_msg")

                    try {
                        val obj = contentJSONObject.optJSONObject("notice_msg_info")
                        if (obj != null) {
                            title = obj.optString("title")
                            message = obj.optString("message")
                            email = obj.optString("email")
                            mdn = obj.optString("phone_number")
                            button = obj.optString("btn_text")
                            buttonAction = obj.optInt("btn_action", 3)
                            buttonUrl = obj.optString("btn_redirect_url")
                            // The dialog is flagged only when notice_msg_info is an object; keys
                            // missing inside it become empty strings.
                            isShowDialog = true
                        } else {
                            isShowDialog = false
                        }
                    } catch (e: Exception) {
                        Logger.protocolLog("create Response Popup-data Exception: $e, \noriginal: \n$contentJSONObject", Logger.LogType.Warning)
                        isShowDialog = false
                    }
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                iapV4Result = -1
                iapV4ResultMsg = "[Exception] $e"
            }
        }

        /**
         * Transport success alone is not enough: result 0 gives true, while result 3 or the
         * default -1 gives false.
         */
        override val isSuccess: Boolean get() {
            return iapV4Result == 0
        }
    }
}
