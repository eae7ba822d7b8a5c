/*
 * Builds the login-center request that sends a vid, session key, platform and uid list, and turns
 * the reply into a list of vid strings. toCoreRequest picks the endpoint and hands off to
 * LoginCenter for hashing and encryption. toResponse then wraps the decrypted reply in
 * GetVidResponse and stores it in response.
 */
package com.galvivo.protocol.logincenter

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class GetVid : LoginCenter() {
    /**
     * Set only by toResponse; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var response: GetVidResponse
        private set

    init {
        this.jsonBody.put(HiveKeys.KEY_vid)
        this.jsonBody.put(HiveKeys.KEY_sessionkey)
        this.jsonBody.put(HiveKeys.KEY_platform)
        this.jsonBody.put(HiveKeys.KEY_uid_list)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.LoginCenter.getVid

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        response = GetVidResponse(coreResponse)
    }

    class GetVidResponse constructor(coreResponse: Response) : LoginCenterResponse(coreResponse) {
        val vidList: MutableList<String> = ArrayList()

        init {
            // Parsing is skipped unless errno is 0 or 2300, so on any other code vidList stays
            // empty.
            if (this.isSuccess) {
                try {
                    val jsonArray = this.contentJSONObject.optJSONArray("vid_list")
                    jsonArray?.run {
                        (0 until jsonArray.length()).forEach { vidList.add(jsonArray.optString(it)) }
                    }
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)

                    // Forcing errno to -1 makes isSuccess false even though the base class had
                    // accepted the reply.
                    errno = -1
                    error = "[Exception] $e"
                }
            }
        }
    }

}
