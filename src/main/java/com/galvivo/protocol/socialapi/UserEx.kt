/*
 * Requests a user record from the userV2 URL under subPath and copies the string and flag fields
 * out of the reply. At construction the body gets an entry through put with HiveKeys.KEY_cookies,
 * before any caller data is added, and SocialApi then encodes that body according to requestType.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class UserEx : SocialApi() {
    lateinit var response: UserExResponse

    init {
        jsonBody.put(HiveKeys.KEY_cookies)
    }

    override fun toCoreRequest(): Request {
        // subPath is joined after a slash, so an empty subPath leaves a trailing slash on the URL.
        coreRequest.url = UrlManager.SocialApi.userV2 + "/" + this.subPath
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = UserExResponse(coreResponse)
    }

    class UserExResponse(coreResponse: Response) : SocialApiResponse(coreResponse) {
        var type: String = ""
        var uid: String = ""
        var id: String = ""
        var name: String = ""
        var country: String = ""
        var picture: String = ""
        var comment: String = ""
        var cached: Boolean = false
        var isTestAccount: Boolean = false

        init {
            // isSuccess is already settled by SocialApiResponse's init, which runs first, so
            // fields are read only when error_code was 0; otherwise they keep their empty
            // defaults.
            if (isSuccess){
                try {
                    type = contentJSONObject.optString("type")
                    uid = contentJSONObject.optString("uid")
                    id = contentJSONObject.optString("id")
                    name = contentJSONObject.optString("name")
                    country = contentJSONObject.optString("country")
                    picture = contentJSONObject.optString("picture")
                    comment = contentJSONObject.optString("comment")
                    cached = contentJSONObject.optBoolean("cached")
                    // Only a value of 1 counts as true; 0, 2 or a missing key give false.
                    isTestAccount = contentJSONObject.optInt("is_test_account") == 1
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    errorCode = -1
                    errorMsg = "[Exception] $e"
                }
            }
        }
    }
}
