/*
 * Builds a social API request aimed at the userMeV2 URL and parses the reply into profile fields.
 * toCoreRequest sets the URL on the inherited coreRequest and then lets the base class finish the
 * request. toResponse lets the base class handle the raw reply first, and only then wraps it in
 * UserMeExResponse.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class UserMeEx : SocialApi() {

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.userMeV2
        return super.toCoreRequest()
    }

    /**
     * Assigned only in toResponse, so reading it before a reply has been handled throws
     * UninitializedPropertyAccessException.
     */
    lateinit var response: UserMeExResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = UserMeExResponse(coreResponse)
    }

    class UserMeExResponse(coreResponse: Response) : SocialApiResponse(coreResponse) {
        var uid = ""
        var id = ""
        var name = ""
        var email = ""
        var fbid = ""
        var picture = ""
        var country = ""
        var birthday = ""
        var gender = ""
        var comment = ""
        var isTestAccount = false
        var cached = false

        init {
            // When the base response reports failure, every field keeps its empty or false
            // default.
            if (isSuccess) {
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
                    // Any nonzero integer reads as true; optInt yields 0 for a missing value,
                    // which reads as false.
                    isTestAccount = contentJSONObject.optInt("") != 0
                    cached = contentJSONObject.optBoolean("")
                } catch (e: Exception) {
                    // Fields read before the exception keep their values, while the response is
                    // marked failed with code -1.
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    errorCode = -1
                    errorMsg = "[Exception] $e"
                }
            }
        }
    }
}
