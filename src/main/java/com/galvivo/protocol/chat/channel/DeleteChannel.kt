/*
 * Sends a DELETE for one chat channel, with no body, and wraps the reply as a ChatResponse.
 */
package com.galvivo.protocol.chat.channel

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.chat.ChatResponse

//本协议接口没使用postbody
class DeleteChannel : ProtocolRequest() {
	class DeleteChannelResponse(coreResponse: Response) : ChatResponse(coreResponse)

	var gameIndex = -1
	var channelId = "empty"

	lateinit var response: DeleteChannelResponse
		private set

	override fun toCoreRequest(): Request {
		return coreRequest.also {
			// With gameIndex 3 and channelId abc, the path ends in /3/channels/abc; unset fields
			// put -1 and empty into the path.
			it.url = UrlManager.HiveChat.channel + "/" + gameIndex + "/channels/" + channelId
			it.method = Request.MethodType.DELETE
		}.let {
			super.toCoreRequest()
		}
	}

	override fun toResponse(coreResponse: Response) {
		super.toResponse(coreResponse)
		this.response = DeleteChannelResponse(coreResponse)
	}
}
