/*
 * Sends its request to UrlManager.SocialApi.userMe and, when error_code is 0, fills the response's
 * string and flag fields from the reply JSON. After a transport failure or a nonzero error_code
 * those fields keep their empty or false defaults.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class UserMe : SocialApi() {
    lateinit var response: UserMeResponse

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.userMe
        return super.toCoreRequest()
    }

    /**
     * super.toResponse is empty in SocialApi, so all parsing happens in the UserMeResponse
     * constructor; response is lateinit and throws if read before this runs.
     */
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = UserMeResponse(coreResponse)
    }

    class UserMeResponse(coreResponse: Response) : SocialApiResponse(coreResponse) {
        var uid: String = ""
        var id: String = ""
        var name: String = ""
        var email: String = ""
        var fbid: String = ""
        var picture: String = ""
        var country: String = ""
        var birthday: String = ""
        var gender: String = ""
        var comment: String = ""
        var isTestAccount: Boolean = false
        var cached: Boolean = false

        init {
            if(isSuccess) {
                try {
                    uid = contentJSONObject.optString("")
                    id = contentJSONObject.optString("")
                    name = contentJSONObject.optString("")
                    email = contentJSONObject.optString("")
                    fbid = contentJSONObject.optString("")
                    picture = contentJSONObject.optString("")
                    country = contentJSONObject.optString("")
                    birthday = contentJSONObject.optString("")
                    gender = contentJSONObject.optString("")
                    comment = contentJSONObject.optString("")
                    isTestAccount = contentJSONObject.optInt("") != 0
                    cached = contentJSONObject.optBoolean("")
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    // Setting errorCode to -1 makes isSuccess false after the fact, so callers see
                    // a failed call even though any fields assigned before the exception keep
                    // their values.
                    errorCode = -1
                    errorMsg = "[Exception] $e"
                }
            }
        }
    }
}
