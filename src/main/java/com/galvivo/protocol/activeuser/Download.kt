package com.galvivo.protocol.activeuser

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

/*******************************************************************************
 * This class is for the home page download protocol with hive server.
 ******************************************************************************/

/**
 * This class is for the home page download protocol with hive server.
 */
class Download: ActiveUser() {
    /**
     * This object is for the download module response.
     */
    class DownloadResponse: ActiveUserResponse {
        // The did given by server.
        var did = ""

        var session_max_num = 1

        var session_max_time = 0

        /**
         * Constructor that stores the response and parse the content.
         * @param[coreResponse] The core response that is obtained from core
         * module.
         */
        constructor(coreResponse: Response): super(coreResponse) {
            if (this.isSuccess) {
                // Retrieve the did.
                try {
                    this.did = this.contentJSONObject.optString("did").run {
                        if (this == "null") {
                            null
                        } else {
                            this
                        }
                    } ?: ""

                    // Config field
                    val config = this.contentJSONObject.optJSONObject("config")
                    if (config != null) {
                        this.session_max_num = config.optInt("session_max_num", 1)
                        this.session_max_time = config.optInt("session_max_time", 0)
                    }
                } catch (e: Exception) {
                    Logger.protocolLog("$e", Logger.LogType.Warning)
                    this.errno = -1
                    this.error = "[Exception] $e"
                }
            }
        }
    }

    // This field should store the response.
    lateinit var response: DownloadResponse
        private set

    /**
     * Constructs the download request and set required parameters.
     */
    init {
        // Download specific parameters
        this.jsonBody.put(HiveKeys.KEY_advertising_id)
        this.jsonBody.put(HiveKeys.KEY_agreement)
        this.jsonBody.put(HiveKeys.KEY_android_id)
        this.jsonBody.put(HiveKeys.KEY_api)
        this.jsonBody.put(HiveKeys.KEY_appid)
        this.jsonBody.put(HiveKeys.KEY_appversion)
        this.jsonBody.put(HiveKeys.KEY_app_version_display)
        this.jsonBody.put(HiveKeys.KEY_bluestacks)
        this.jsonBody.put(HiveKeys.KEY_country)
        this.jsonBody.put(HiveKeys.KEY_device)
        this.jsonBody.put(HiveKeys.KEY_device_token)
        this.jsonBody.put(HiveKeys.KEY_did)
        this.jsonBody.put(HiveKeys.KEY_emulator)
        this.jsonBody.put(HiveKeys.KEY_game_language)
        this.jsonBody.put(HiveKeys.KEY_hacking)
        this.jsonBody.put(HiveKeys.KEY_hive_country)
        this.jsonBody.put(HiveKeys.KEY_language)
        this.jsonBody.put(HiveKeys.KEY_mac)
        this.jsonBody.put(HiveKeys.KEY_mdn)
        this.jsonBody.put(HiveKeys.KEY_osversion)
        this.jsonBody.put(HiveKeys.KEY_platform)
        this.jsonBody.put(HiveKeys.KEY_referrer)
        this.jsonBody.put(HiveKeys.KEY_server_id)
        this.jsonBody.put(HiveKeys.KEY_timezone)
        this.jsonBody.put(HiveKeys.KEY_udid)
        this.jsonBody.put(HiveKeys.KEY_vendor_id)
    }

    /**
     * Convert to core request.
     * @return Core request.
     */
    override internal fun toCoreRequest(): Request {
        // Set the url.
        this.coreRequest.url = UrlManager.ActiveUser.download
        // Convert to core request and return.
        return super.toCoreRequest()
    }

    /**
     * Convert to response.
     * @param[coreResponse] Core response.
     */
    override internal fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        this.response = DownloadResponse(coreResponse)
    }
}
