/*
 * Builds the AuthV4 request that sends an SMS to a phone number and wraps its reply. The init
 * block lists the body keys. toCoreRequest points the shared core request at the SMS-send URL
 * before handing off to the base class. toResponse must run before response is read, because
 * response is lateinit.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

internal class SmsSend : AuthV4() {
	class SmsSendResponse(coreResponse: Response) : AuthV4Response(coreResponse) {
		var signature = ""
		var data: JSONObject? = null

		init {
			if (isSuccess) {
				try {
					// A missing data object leaves data null and signature as the empty string.
					data = contentJSONObject.optJSONObject("data")?.also {
						signature = it.optString("signature")
					}
				} catch (e: Exception) {
					Logger.protocolLog(e.toString(), Logger.LogType.Warning)
					// A parse failure turns the reply into an error with code -1, even when the
					// base response reported success.
					resultCode = -1
					resultMsg = "[Exception] " + e.toString()
				}
			}
		}
	}

	init {
		jsonBody.also {
			it.put(HiveKeys.KEY_appid)
			it.put(HiveKeys.KEY_player_id)
			it.put(HiveKeys.KEY_phone_number)
			it.put(HiveKeys.KEY_phone_code)
			it.put(HiveKeys.KEY_type)
			it.put(HiveKeys.KEY_use_api)
		}
	}

	lateinit var response: SmsSendResponse
		private set

	override fun toCoreRequest(): Request {
		return coreRequest.also {
			it.url = UrlManager.AuthV4.smsSend
		}.let {
			super.toCoreRequest()
		}
	}

	override fun toResponse(coreResponse: Response) {
		super.toResponse(coreResponse)
		this.response = SmsSendResponse(coreResponse)
	}
}
