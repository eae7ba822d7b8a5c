/*
 * Posts a JSON body carrying the player id to a channel's exit path and wraps the reply as a
 * ChatResponse. gameIndex and channelId must be set before toCoreRequest builds the URL.
 */
package com.galvivo.protocol.chat.channel

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.chat.ChatResponse

internal class ExitChannel : ProtocolRequest() {
	class ExitChannelResponse(coreResponse: Response) : ChatResponse(coreResponse)

	var gameIndex = -1
	var channelId = "empty"

	init {
		jsonBody.also {
			it.put(HiveKeys.KEY_playerId)
		}
	}

	lateinit var response: ExitChannelResponse
		private set

	override fun toCoreRequest(): Request {
		return coreRequest.also {
			it.url = UrlManager.HiveChat.channel + "/" + gameIndex + "/channels/" + channelId + "/exit"
			it.method = Request.MethodType.POST
			it.contentType = Request.ContentType.JSON
			// The body is serialized here, so changes made to jsonBody after construction are
			// still sent if they happen before this call.
			it.body = jsonBody.toString().toByteArray()
		}.let {
			super.toCoreRequest()
		}
	}

	override fun toResponse(coreResponse: Response) {
		super.toResponse(coreResponse)
		this.response = ExitChannelResponse(coreResponse)
	}
}
