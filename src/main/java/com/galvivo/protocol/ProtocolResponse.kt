package com.galvivo.protocol

import com.galvivo.core.Response
import org.json.JSONObject

/**
 * Base of every server answer: the core response, with the content as the protocol family
 * reads it (decrypted into [contentString] where the family encrypts).
 */
open class ProtocolResponse(coreResponse: Response) : Response(coreResponse) {

    var contentString: String = content?.let { String(it) } ?: ""

    private var parsedFrom: String? = null
    private var parsed: JSONObject = JSONObject()

    /** [contentString] as JSON, or an empty object when it is not */
    val contentJSONObject: JSONObject
        get() {
            if (parsedFrom !== contentString) {
                parsed = runCatching { JSONObject(contentString) }.getOrDefault(JSONObject())
                parsedFrom = contentString
            }
            return parsed
        }
}
