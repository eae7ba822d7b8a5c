/*
 * Builds an active-user request that asks for the white-listed domain list and parses the reply.
 * The init block sets which keys go into the JSON body, and toCoreRequest points the request at
 * the white-list endpoint. toResponse wraps the core response in the nested response class. That
 * class's constructor also stores the list in Configuration as a side effect.
 */
package com.galvivo.protocol.activeuser

import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys.*
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONArray

class GetWhiteListDomainByActiveUser : ActiveUser() {

    init {
        jsonBody.put(KEY_api)
        jsonBody.put(KEY_appid)
        jsonBody.put(KEY_app_version)
        jsonBody.put(KEY_app_version_display)
        jsonBody.put(KEY_device_country)
        jsonBody.put(KEY_os_version)
        jsonBody.put(KEY_os)
        jsonBody.put(KEY_sdk_version)
        jsonBody.put(KEY_os_api_level)
        jsonBody.put(KEY_timestamp)
        jsonBody.put(KEY_timezone_offset)
    }

    /**
     * The URL is set before delegating so that the request the parent builds targets this
     * endpoint.
     */
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ActiveUser.getWhiteListDomainByActiveUser
        return super.toCoreRequest()
    }

    /**
     * Assigned only in toResponse; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var response : GetWhiteListDomainByActiveUserResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        response = GetWhiteListDomainByActiveUserResponse(coreResponse)
    }

    class GetWhiteListDomainByActiveUserResponse(coreResponse : Response) : ActiveUserResponse(coreResponse) {
        var whiteListJSONArray : JSONArray? = null

        init {
            // Nothing is parsed on a failed reply, so whiteListJSONArray stays null.
            if(isSuccess) {
                try {
                    contentJSONObject.optJSONObject("data")?.let {
                        it.optJSONArray("white_list")?.let {
                            // Only a present "data.white_list" array is written to Configuration,
                            // as its JSON text; when it is missing, this code does not write to
                            // Configuration.
                            Configuration.setWhiteListDomains(it.toString())

                            whiteListJSONArray = it
                        }
                    }

                    errno = contentJSONObject.optInt("error")
                    contentJSONObject.optString("error")?.let { error = it }
                }catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    errno = -1
                    error = "[Exception] $e"
                }
            }
        }
    }
}
