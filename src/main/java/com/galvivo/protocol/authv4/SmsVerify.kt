/*
 * Builds the AuthV4 SMS-code check request from the appid, player id, signature and code keys, and
 * wraps its reply in a type that adds nothing to AuthV4Response. The URL is set before the base
 * class builds the request, and response exists only after toResponse.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

internal class SmsVerify : AuthV4() {
	class SmsVerifyResponse(coreResponse: Response) : AuthV4Response(coreResponse) {}

	init {
		jsonBody.also {
			it.put(HiveKeys.KEY_appid)
			it.put(HiveKeys.KEY_player_id)
			it.put(HiveKeys.KEY_signature)
			it.put(HiveKeys.KEY_code)
		}
	}

	lateinit var response: SmsVerifyResponse
		private set

	override fun toCoreRequest(): Request {
		return coreRequest.also {
			it.url = UrlManager.AuthV4.smsVerify
		}.let {
			super.toCoreRequest()
		}
	}

	override fun toResponse(coreResponse: Response) {
		super.toResponse(coreResponse)
		this.response = SmsVerifyResponse(coreResponse)
	}
}
