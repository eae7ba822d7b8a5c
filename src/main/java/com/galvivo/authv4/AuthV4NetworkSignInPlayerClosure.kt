package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.Configuration
import com.galvivo.core.Crypto
import com.galvivo.core.HiveKeys
import com.galvivo.core.Platform
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.authv4.SignInPlayer
import com.galvivo.standalone.HiveLifecycle
import kotlinx.coroutines.CoroutineScope
import org.json.JSONArray
import org.json.JSONObject

/** signs the stored [playerInfo] in again (auto sign-in): signinplayer, then the token exchange */
internal class AuthV4NetworkSignInPlayerClosure(
    private val playerInfo: AuthV4.PlayerInfo,
    private val callback: (ResultAPI, SignInPlayer, AuthV4.PlayerInfo?, String?) -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val api = Protocol<SignInPlayer>(AuthV4NetworkSignInPlayerInvokeSuspendInlinedInvokeClosure1x1)
        val agreement = Property.INSTANCE.getValue("authv4.agreement_agreed_data")?.takeIf { it.isNotBlank() }
            ?.let { runCatching { JSONArray(it) }.getOrNull() }
        val codeVerifier = Crypto.generateCodeVerifier()
        val codeChallenge = Crypto.generateCodeChallenge(codeVerifier)

        try {
            api.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            api.setParam(HiveKeys.KEY_did, HiveLifecycle.did)
            api.setParam(HiveKeys.KEY_sdk_version, Configuration.sdkVersion)
            api.setParam(HiveKeys.KEY_os_version, Android.getOSVersion())
            api.setParam(HiveKeys.KEY_os_api_level, Android.getOSVersionCode())
            api.setParam(HiveKeys.KEY_os, Platform.platform)
            api.setParam(HiveKeys.KEY_device_model, Android.deviceModel)
            api.setParam(HiveKeys.KEY_country, Android.getCountry())
            api.setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
            api.setParam(HiveKeys.KEY_agreement, agreement ?: JSONObject.NULL)
            api.setParam(HiveKeys.KEY_player_id, playerInfo.playerId)
            api.setParam(HiveKeys.KEY_client_id, Configuration.primaryClientId)
            api.setParam(HiveKeys.KEY_code_challenge, codeChallenge)
            api.setParam(HiveKeys.KEY_code_challenge_method, "S256")
            api.setHeader(HiveKeys.KEY_Authorization, playerInfo.playerToken)
        } catch (e: Exception) {
            LoggerImpl.w("[AuthV4Network] signInPlayer Exception: $e")
        }
        val request = api.request()

        var result = AuthV4Network.toResultAPI(request.response)
        var player: AuthV4.PlayerInfo? = null
        var refreshToken: String? = null
        if (request.response.isSuccess) {
            try {
                playerInfo.playerToken = request.response.header["Authorization"] ?: playerInfo.playerToken
                playerInfo.did = HiveLifecycle.did ?: playerInfo.did
                val token = AuthV4Network.oauthToken(request.response.authorizationCode, codeVerifier)
                val tokenResult = AuthV4Network.toResultAPI(token)
                if (tokenResult.isSuccess) {
                    playerInfo.accessToken = token.accessToken
                    refreshToken = token.refreshToken
                    player = playerInfo
                } else {
                    LoggerImpl.w("[AuthV4Network] signInPlayer - oauth/token failed: $tokenResult")
                    result = tokenResult
                }
            } catch (e: Exception) {
                LoggerImpl.w("ResponseAuthSignInPlayer Exception: $e\n$request")
                result = ResultAPI(-8, ResultAPI.Code.AuthV4InvalidResponseData, "invalid player data. $e")
            }
        }
        callback(result, request, player, refreshToken)
    }
}
