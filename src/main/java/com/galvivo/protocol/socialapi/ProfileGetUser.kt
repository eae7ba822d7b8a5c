/*
 * Builds a social API request for a user profile lookup and parses its reply into a nested
 * response object. The init block puts HiveKeys.KEY_uid_list into jsonBody, and toCoreRequest sets
 * the profile URL before deferring to the base class.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONArray

class ProfileGetUser : SocialApi() {
    /**
     * Lateinit, so reading it before toResponse runs throws UninitializedPropertyAccessException.
     */
    lateinit var response: ProfileGetUserResponse

    init {
        jsonBody.put(HiveKeys.KEY_uid_list)
    }

    override fun toCoreRequest(): Request {
        // Set before calling super, so the base sees this URL.
        coreRequest.url = UrlManager.ProfileApi.profileGetUser
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = ProfileGetUserResponse(coreResponse)
    }

    class ProfileGetUserResponse(coreResponse: Response) : SocialApiResponse(coreResponse) {
        var resultCode: Int = -1
        var dataListJsonArray: JSONArray? = null

        /**
         * A missing result_code defaults to -1, so it counts as failure and leaves resultCode at
         * -1 and dataListJsonArray null.
         */
        init {
            // Success
            if (contentJSONObject.optInt("result_code", -1) == 0) {
                try {
                    this.dataListJsonArray = contentJSONObject.optJSONArray("data")
                    // Only reached when result_code is 0, so errorCode becomes 0.
                    this.resultCode = contentJSONObject.optInt("result_code")
                    this.errorCode = this.resultCode
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    this.errorCode = -1
                    this.errorMsg = "[Exception] $e"
                }
            }
        }
    }
}
