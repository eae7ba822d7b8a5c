package com.galvivo.module.interfaces

import com.galvivo.ResultAPI
import com.galvivo.module.HiveModule
import org.json.JSONObject

/** the Chat module (chat.ChatImpl): the chat server's channels, members and blocks, as the signed-in player */
interface HiveChat : HiveModule {
    /** [data]: the answer's data (channel info, members, channels, blocked users, socket token) */
    fun interface ChatListener {
        fun onChat(result: ResultAPI, data: JSONObject?)
    }

    fun createChannel(channelId: String, password: String?, channelName: String, maxMemberCount: Int, type: String, listener: ChatListener)
    fun deleteChannel(channelId: String, listener: ChatListener)
    fun enterChannel(channelId: String, password: String?, listener: ChatListener)
    fun exitChannel(channelId: String, listener: ChatListener)
    fun getChannelInfo(channelId: String, listener: ChatListener)
    fun getChannelMembers(channelId: String, listener: ChatListener)
    /** [queryString]: the list's filter and page, e.g. "type=PUBLIC&pageSize=10" */
    fun getChannels(queryString: String, listener: ChatListener)
    fun getChannelsByUser(listener: ChatListener)
    fun blockMember(blockPlayerId: String, listener: ChatListener)
    fun unblockMember(blockedPlayerId: String, listener: ChatListener)
    fun getBlockMembers(listener: ChatListener)
    fun getSocketToken(listener: ChatListener)

    override fun getVersionInfo(): Map<String, String> = emptyMap()
}
