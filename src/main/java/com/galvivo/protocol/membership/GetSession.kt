/*
 * Requests a session from the membership service. The constructor adds app, device, locale and
 * player keys to the JSON body, Membership signs and encrypts that body, and GetSessionResponse
 * pulls the session strings out of the decrypted reply. Call toCoreRequest to build the request
 * and toResponse with the reply before reading response, which throws until then.
 */
package com.galvivo.protocol.membership

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

class GetSession : Membership() {

    lateinit var response: GetSessionResponse

    init {
        /**
         * appid
         */
        jsonBody.put(HiveKeys.KEY_appid)
        /**
         * 用户did
         */
        jsonBody.put(HiveKeys.KEY_did)
        /**
         * sdk版本号
         */
        jsonBody.put(HiveKeys.KEY_sdk_version)
        /**
         * os版本
         */
        jsonBody.put(HiveKeys.KEY_os_version)
        /**
         * os api版本
         */
        jsonBody.put(HiveKeys.KEY_os_api_level)
        /**
         * os类型
         */
        jsonBody.put(HiveKeys.KEY_os)
        /**
         * 手机型号
         */
        jsonBody.put(HiveKeys.KEY_device_model)
        /**
         * 国家码(UA,US,CN,…..)
         */
        jsonBody.put(HiveKeys.KEY_country)
        /**
         * 游戏使用语言
         */
        jsonBody.put(HiveKeys.KEY_game_language)
        /**
         * 成员中心ID
         */
        jsonBody.put(HiveKeys.KEY_player_id)
        /**
         * 成员中心Token
         */
        jsonBody.put(HiveKeys.KEY_player_token)
    }

    override fun toCoreRequest(): Request {
        // No method is set here, unlike the matchmaking requests.
        coreRequest.url = UrlManager.Membership.getSession
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetSessionResponse(coreResponse)
    }

    class GetSessionResponse(coreResponse: Response) : Membership.MembershipResponse(coreResponse) {
        /**
         * 返回结果数据
         */
        var data: JSONObject? = null

        /**
         * 登录session
         */
        var hiveSession = ""

        /**
         * 成员token
         */
        var memberSession = ""

        /**
         * The MembershipResponse init runs first, so isSuccess already reflects a decrypted
         * result_code of 0.
         */
        init {
            if(isSuccess) {
                try {
                    // A reply of {"data":{"session_key":"s","member":"m"}} gives hiveSession "s"
                    // and memberSession "m"; a missing "data" leaves both empty, and optString
                    // turns a missing field into "".
                    data = contentJSONObject.optJSONObject("data")
                    data?.let {
                        hiveSession = it.optString("session_key")
                        memberSession = it.optString("member")
                    }
                } catch (ex: Exception) {
                    Logger.protocolLog(ex.toString(), Logger.LogType.Warning)
                    // Resetting resultCode makes isSuccess false even when decryption succeeded.
                    resultCode = -1
                    resultMsg = "[Exception] $ex"
                }
            }
        }
    }
}
