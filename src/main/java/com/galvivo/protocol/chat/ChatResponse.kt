/*
 * Base reply for chat requests, reading the numeric code and message from the content JSON.
 */
package com.galvivo.protocol.chat

import com.galvivo.core.Logger
import com.galvivo.core.Response
import com.galvivo.protocol.ProtocolResponse

open class ChatResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {
	var code = -1
	var message = ""

	var resultMessage: String? = null

	init {
		try {
			code = contentJSONObject.optInt("code", -1)
			message = contentJSONObject.optString("message")
		} catch (e: Exception) {
			Logger.protocolLog(e.toString(), Logger.LogType.Warning)
			resultMessage = "[Exception] $e"
		}
	}

	/**
	 * Only a code of exactly 0 counts as success, so a missing code, which defaults to -1, fails.
	 */
	override val isSuccess get() = (code == 0)
}
