package com.galvivo.chat

import com.galvivo.ResultAPI
import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.module.interfaces.HiveChat
import com.galvivo.module.interfaces.HiveChat.ChatListener
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.chat.ChatResponse
import com.galvivo.protocol.chat.channel.CreateChannel
import com.galvivo.protocol.chat.channel.DeleteChannel
import com.galvivo.protocol.chat.channel.EnterChannel
import com.galvivo.protocol.chat.channel.ExitChannel
import com.galvivo.protocol.chat.channel.GetChannelInfo
import com.galvivo.protocol.chat.channel.GetChannelMembers
import com.galvivo.protocol.chat.channel.GetChannels
import com.galvivo.protocol.chat.user.BlockMember
import com.galvivo.protocol.chat.user.GetBlockMembers
import com.galvivo.protocol.chat.user.GetChannelsByUser
import com.galvivo.protocol.chat.user.GetSocketToken
import com.galvivo.protocol.chat.user.UnblockMember
import com.galvivo.standalone.HiveLifecycle

/** chat over protocol/chat, in the game's index (Configuration.appindex), as the signed-in player */
internal object ChatImpl : HiveChat {
    private val playerId: String get() = HiveLifecycle.account.vid ?: ""
    private val gameIndex: Int get() = Configuration.appindex

    private inline fun <reified T : ProtocolRequest> send(
        listener: ChatListener,
        params: Map<HiveKeys, Any?> = emptyMap(),
        crossinline setup: (T) -> Unit,
        crossinline response: (T) -> ChatResponse
    ) {
        Protocol { T::class.java.getDeclaredConstructor().newInstance().also(setup) }.apply {
            setOauthToken(HiveLifecycle.account.oauthToken)
            params.forEach { (key, value) -> setParam(key, value) }
        }.request {
            val answer = response(it)
            listener.onChat(
                if (answer.isSuccess) ResultAPI() else ResultAPI(-8, ResultAPI.Code.CommonUnknown, "[${answer.code}] ${answer.message}"),
                answer.contentJSONObject.optJSONObject("data")
            )
        }
    }

    override fun createChannel(channelId: String, password: String?, channelName: String, maxMemberCount: Int, type: String, listener: ChatListener) =
        send<CreateChannel>(listener, mapOf(
            HiveKeys.KEY_channelId to channelId, HiveKeys.KEY_playerId to playerId, HiveKeys.KEY_password to password,
            HiveKeys.KEY_channelName to channelName, HiveKeys.KEY_maxMemberCount to maxMemberCount, HiveKeys.KEY_type to type
        ), { it.gameIndex = gameIndex }) { it.response }

    override fun deleteChannel(channelId: String, listener: ChatListener) =
        send<DeleteChannel>(listener, setup = { it.gameIndex = gameIndex; it.channelId = channelId }) { it.response }

    override fun enterChannel(channelId: String, password: String?, listener: ChatListener) =
        send<EnterChannel>(listener, mapOf(HiveKeys.KEY_playerId to playerId, HiveKeys.KEY_password to password),
            { it.gameIndex = gameIndex; it.channelId = channelId }) { it.response }

    override fun exitChannel(channelId: String, listener: ChatListener) =
        send<ExitChannel>(listener, mapOf(HiveKeys.KEY_playerId to playerId), { it.gameIndex = gameIndex; it.channelId = channelId }) { it.response }

    override fun getChannelInfo(channelId: String, listener: ChatListener) =
        send<GetChannelInfo>(listener, setup = { it.gameIndex = gameIndex; it.channelId = channelId }) { it.response }

    override fun getChannelMembers(channelId: String, listener: ChatListener) =
        send<GetChannelMembers>(listener, setup = { it.gameIndex = gameIndex; it.channelId = channelId }) { it.response }

    override fun getChannels(queryString: String, listener: ChatListener) =
        send<GetChannels>(listener, setup = { it.gameIndex = gameIndex; it.queryString = queryString }) { it.response }

    override fun getChannelsByUser(listener: ChatListener) =
        send<GetChannelsByUser>(listener, setup = { it.gameIndex = gameIndex; it.playerId = playerId }) { it.response }

    override fun blockMember(blockPlayerId: String, listener: ChatListener) =
        send<BlockMember>(listener, setup = { it.gameIndex = gameIndex; it.playerId = playerId; it.blockPlayerId = blockPlayerId }) { it.response }

    override fun unblockMember(blockedPlayerId: String, listener: ChatListener) =
        send<UnblockMember>(listener, setup = { it.gameIndex = gameIndex; it.playerId = playerId; it.blockedPlayerId = blockedPlayerId }) { it.response }

    override fun getBlockMembers(listener: ChatListener) =
        send<GetBlockMembers>(listener, setup = { it.gameIndex = gameIndex; it.playerId = playerId }) { it.response }

    override fun getSocketToken(listener: ChatListener) =
        send<GetSocketToken>(listener, mapOf(HiveKeys.KEY_appId to Configuration.appId, HiveKeys.KEY_did to HiveLifecycle.account.did,
            HiveKeys.KEY_hiveSdkToken to HiveLifecycle.account.oauthToken?.accessToken), { it.playerId = playerId }) { it.response }
}
