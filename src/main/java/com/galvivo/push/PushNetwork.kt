package com.galvivo.push

import com.galvivo.Push
import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.pushv4.AgreementInfo
import com.galvivo.protocol.pushv4.FcmInfo
import com.galvivo.protocol.pushv4.Tokens
import com.galvivo.standalone.HiveLifecycle

/** the push server: the game's FCM project, token registration and the consent it keeps */
internal object PushNetwork {

    fun fcmInfo(callback: (FcmInfo) -> Unit) {
        Protocol<FcmInfo>().apply { setParam(HiveKeys.KEY_appid, Configuration.appId) }.request(callback)
    }

    fun registerToken(type: PushImpl.RemotePushType, token: String, remotePush: Push.RemotePush, callback: (Boolean) -> Unit) {
        val account = HiveLifecycle.account
        Protocol<Tokens>().apply {
            setParam(HiveKeys.KEY_appid, Configuration.appId)
            setParam(HiveKeys.KEY_did, account.did)
            setParam(HiveKeys.KEY_vid, account.vid)
            setParam(HiveKeys.KEY_uid, account.uid)
            setParam(HiveKeys.KEY_device_token, token)
            setParam(HiveKeys.KEY_push, type.name.lowercase())
            setParam("agree_notice", remotePush.isAgreeNotice())
            setParam("agree_night", remotePush.isAgreeNight())
            setParam(HiveKeys.KEY_game_language, Configuration.gameLanguage)
            setParam(HiveKeys.KEY_server_id, Configuration.serverId)
        }.request { callback(it.response.isSuccess) }
    }

    fun agreementInfo(account: HiveLifecycle.HiveAccount?, callback: (AgreementInfo) -> Unit) {
        Protocol<AgreementInfo>().apply {
            setParam(HiveKeys.KEY_appid, Configuration.appId)
            setParam(HiveKeys.KEY_did, account?.did ?: HiveLifecycle.did)
            setParam(HiveKeys.KEY_vid, account?.vid)
        }.request(callback)
    }
}
