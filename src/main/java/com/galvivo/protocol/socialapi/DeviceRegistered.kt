/*
 * Sends the device-registration request to its UrlManager endpoint. The URL is set before the
 * SocialApi base builds the request, and the reply is parsed only by SocialApiResponse.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

internal class DeviceRegistered: SocialApi() {
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.deviceRegistered
        return super.toCoreRequest()
    }

    lateinit var response: DeviceRegisteredResponse
        private set
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DeviceRegisteredResponse(coreResponse)
    }

    internal class DeviceRegisteredResponse(coreResponse: Response): SocialApiResponse(coreResponse) {}
}
