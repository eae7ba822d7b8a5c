/*
 * Sends a data-store insert. The init block puts the app id, player id, did, token and data
 * entries into the body, and toCoreRequest sets UrlManager's insert URL before DataStore signs and
 * serializes the body. toResponse then stores the parsed reply.
 */
package com.galvivo.protocol.datastore

import com.galvivo.core.HiveKeys.KEY_app_id
import com.galvivo.core.HiveKeys.KEY_data
import com.galvivo.core.HiveKeys.KEY_did
import com.galvivo.core.HiveKeys.KEY_player_id
import com.galvivo.core.HiveKeys.KEY_token
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class Insert : DataStore() {

    init {
        jsonBody.put(KEY_app_id)
        jsonBody.put(KEY_player_id)
        jsonBody.put(KEY_did)
        jsonBody.put(KEY_token)
        jsonBody.put(KEY_data)
    }


    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.DataStore.insert

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        this.response = InsertResponse(coreResponse)
    }
    class InsertResponse(coreResponse: Response) : DataStoreResponse(coreResponse)
    /**
     * Assigned only in toResponse, so reading it before that call throws.
     */
    lateinit var response: InsertResponse
        private set
}
