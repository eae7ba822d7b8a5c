/*
 * Requests user details from the usersV2 URL, with HiveKeys.KEY_uid_list put into the JSON body at
 * construction. After the base class handles the reply, UsersInfoResponse pulls the user_list
 * array out of the content JSON on success. It turns any exception during that read into error
 * code -1.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONArray

class UsersInfo : SocialApi() {
    init {
        jsonBody.put(HiveKeys.KEY_uid_list)
    }


    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.usersV2
        return super.toCoreRequest()
    }

    lateinit var response: UsersInfoResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = UsersInfoResponse(coreResponse)
    }

    class UsersInfoResponse(coreResponse: Response) : SocialApiResponse(coreResponse) {
        /**
         * Stays null when the call failed, or when user_list is missing or is not an array,
         * because optJSONArray returns null in those cases.
         */
        var uidListJsonArray: JSONArray? = null

        init {
            if (isSuccess) {
                try {
                    uidListJsonArray = contentJSONObject.optJSONArray("user_list")
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    // Overrides whatever success code the base class set, so callers see this
                    // response as failed.
                    errorCode = -1
                    errorMsg = "[Exception] $e"
                }
            }
        }
    }
}
