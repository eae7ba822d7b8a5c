/*
 * Requests a data key from the data store. The init block puts the app id, player id, did, token
 * and data key entries into the body, and toCoreRequest sets UrlManager's getDataKey URL before
 * DataStore signs and serializes the body. toResponse then stores the parsed reply.
 */
package com.galvivo.protocol.datastore

import com.galvivo.core.HiveKeys.KEY_app_id
import com.galvivo.core.HiveKeys.KEY_data_key
import com.galvivo.core.HiveKeys.KEY_did
import com.galvivo.core.HiveKeys.KEY_player_id
import com.galvivo.core.HiveKeys.KEY_token
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class GetDataKey : DataStore() {

    init {
        jsonBody.put(KEY_app_id)
        jsonBody.put(KEY_player_id)
        jsonBody.put(KEY_did)
        jsonBody.put(KEY_token)
        jsonBody.put(KEY_data_key)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.DataStore.getDataKey

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        this.response = GetDataKeyResponse(coreResponse)
    }
    class GetDataKeyResponse (coreResponse: Response) : DataStoreResponse(coreResponse)
    /**
     * Assigned only in toResponse, so reading it before that call throws.
     */
    lateinit var response: GetDataKeyResponse
        private set

}
