/*
 * Fetches the member list of one chat channel with GET on its /members path and keeps the reply's
 * members array. The URL is built from gameIndex and channelId at toCoreRequest time, and response
 * is set only once toResponse has run.
 */
package com.galvivo.protocol.chat.channel

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.chat.ChatResponse
import org.json.JSONArray

internal class GetChannelMembers : ProtocolRequest() {
	class GetChannelMembersResponse(coreResponse: Response) : ChatResponse(coreResponse) {
		var membersJsonArray: JSONArray? = null

		init {
			try {
				// Only a core-level success is parsed. Without a data object or members array,
				// membersJsonArray stays null, and exceptions are logged and recorded in
				// resultMessage.
				if (coreResponse.isSuccess) {
					contentJSONObject.optJSONObject("data")?.also {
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

	lateinit var response: GetChannelMembersResponse
		private set

	override fun toCoreRequest(): Request {
		return coreRequest.also {
			it.url = UrlManager.HiveChat.channel + "/" + gameIndex + "/channels/" + channelId + "/members"
			it.method = Request.MethodType.GET
		}.let {
			super.toCoreRequest()
		}
	}

	override fun toResponse(coreResponse: Response) {
		super.toResponse(coreResponse)
		this.response = GetChannelMembersResponse(coreResponse)
	}
}
