/*
 * Sends an address-book sync call. Construction puts the address key into the JSON body,
 * toCoreRequest points the request at the sync URL, and toResponse wraps the reply, which adds no
 * fields to the base response.
 */
package com.galvivo.protocol.socialfriendapi

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

@Deprecated("GCPSDK-294")
internal class AddressBookSync : SocialFriendApi() {
    lateinit var response: AddressBookSyncResponse private set

    init {
        // This runs in init, so the key is already in the body before any toCoreRequest call.
        jsonBody.put(HiveKeys.KEY_address)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialFriendApi.addressBookSync
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        // Assigned only here, so reading the lateinit response before a reply throws
        // UninitializedPropertyAccessException.
        response = AddressBookSyncResponse(coreResponse)
    }


    @Deprecated("GCPSDK-294")
    internal class AddressBookSyncResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse) {
        // 나열되는 정보 없음

    }


}
