/*
 * Asks the server for an address-book sync count and reads the reply. toCoreRequest sets the count
 * URL, then toResponse builds the response. Its init fills isMdn and syncCount from the data
 * object, but only when the base reports success.
 */
package com.galvivo.protocol.socialfriendapi

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

@Deprecated("GCPSDK-294")
internal class AddressBookSyncCount : SocialFriendApi() {
    lateinit var response: AddressBookSyncCountResponse private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialFriendApi.addressBookSyncCount
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AddressBookSyncCountResponse(coreResponse)
    }


    @Deprecated("GCPSDK-294")
    internal class AddressBookSyncCountResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse) {
        var isMdn = false
        var syncCount = 0

        init {
            // On failure, or when data is absent, isMdn stays false and syncCount stays 0.
            // optBoolean and optInt also return these defaults when a key is missing.
            if (isSuccess) {
                try {
                    contentJSONObject.optJSONObject("data")?.apply {
                        isMdn = optBoolean("is_mdn")
                        syncCount = optInt("sync_count")
                    }
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    errorCode = -1
                    errorMsg = "[Exception] $e"
                }
            }
        }
    }
}
