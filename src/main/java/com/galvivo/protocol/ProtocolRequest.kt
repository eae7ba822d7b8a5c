package com.galvivo.protocol

import com.galvivo.core.Request
import com.galvivo.core.Response
import org.json.JSONObject

/**
 * Base of every server request: the JSON body the leaf declares and Protocol fills, and the
 * core request each protocol family (AuthV4, Provision, IapV4, ...) builds from it.
 */
open class ProtocolRequest {
    val jsonBody: JSONObject = JSONObject()

    val coreRequest: Request = Request()

    /** the leaf sets the URL, the family builds body and headers; the root hands on the core request */
    internal open fun toCoreRequest(): Request = coreRequest

    /** the leaf keeps its response type built from the answer */
    internal open fun toResponse(coreResponse: Response) {}
}
