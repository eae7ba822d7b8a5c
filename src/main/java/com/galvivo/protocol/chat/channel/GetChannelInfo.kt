/*
 * Fetches one chat channel with GET and pulls its info object and members array out of the reply's
 * data object. gameIndex and channelId shape the URL and must be set before toCoreRequest.
 * response is filled only by toResponse.
 */
package com.galvivo.protocol.chat.channel

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.chat.ChatResponse
import org.json.JSONArray
import org.json.JSONObject

internal class GetChannelInfo : ProtocolRequest() {
	class GetChannelInfoResponse(coreResponse: Response) : ChatResponse(coreResponse) {
		var infoJsonObject: JSONObject? = null
		var membersJsonArray: JSONArray? = null

		init {
			try {
				// Parsing is gated on the core response's own isSuccess, not on the chat code
				// being 0. A missing data, info or members entry leaves the matching field null.
				if (coreResponse.isSuccess) {
					contentJSONObject.optJSONObject("data")?.also {
						infoJsonObject = it.optJSONObject("info")
						membersJsonArray = it.optJSONArray("members")
					}
				}
			} catch (e: Exception) {
				Logger.protocolLog(e.toString(), Logger.LogType.Warning)
				resultMessage = "[Exception] $e"
			}
		}
	}

	var gameIndex = -1
	var channelId = "empty"

	lateinit var response: GetChannelInfoResponse
		private set

	override fun toCoreRequest(): Request {
		return coreRequest.also {
			it.url = UrlManager.HiveChat.channel + "/" + gameIndex + "/channels/" + channelId
			it.method = Request.MethodType.GET
		}.let {
			super.toCoreRequest()
		}
	}

	override fun toResponse(coreResponse: Response) {
		super.toResponse(coreResponse)
		this.response = GetChannelInfoResponse(coreResponse)
	}
}
