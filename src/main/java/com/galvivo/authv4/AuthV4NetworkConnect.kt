/*
 * Sends an AuthV4 connect request carrying the current player and an identity provider's
 * credentials, then reports the outcome through a callback. App, device and provider values plus
 * the player's token go into one Protocol request. For Google with legacy support, building the
 * request suspends until a Play Games player id has been fetched. A conflict-player result is
 * parsed into a PlayerInfo describing the other player, or turned into a handling-failure result
 * if that data cannot be read.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.authv4.provider.AuthV4ProviderGooglePlayGames
import com.galvivo.base.Android
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.Platform
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.authv4.Connect
import com.galvivo.standalone.HiveLifecycle
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Initiates a connect call to the AuthV4 server.
 */
internal suspend fun connectAuthV4(
    provider: AuthV4ProviderAdapter,
    currentPlayerInfo: AuthV4.PlayerInfo,
    callback: (resultAPI: ResultAPI, response: Connect, conflictPlayerInfo : AuthV4.PlayerInfo?) -> Unit
) {
    val requestConnect = Protocol<Connect>().apply {
        val did = HiveLifecycle.did
        // Any exception while setting parameters is only logged, and the request is still sent
        // with whatever was set before it.
        try {
            setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            setParam(HiveKeys.KEY_did, did)
            setParam(HiveKeys.KEY_sdk_version, Configuration.sdkVersion)
            setParam(HiveKeys.KEY_os_version, Android.getOSVersion())
            setParam(HiveKeys.KEY_os_api_level, Android.getOSVersionCode())
            setParam(HiveKeys.KEY_os, Platform.platform)
            setParam(HiveKeys.KEY_device_model, Android.deviceModel)
            setParam(HiveKeys.KEY_country, Android.getCountry())
            setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)

            setParam(HiveKeys.KEY_idp_id, provider.idpType.value)
            setParam(HiveKeys.KEY_idp_user_id, provider.userId)
            setParam(HiveKeys.KEY_idp_token, provider.userToken)
            setParam(HiveKeys.KEY_idp_code, provider.userCode)
            setParam(HiveKeys.KEY_player_id, currentPlayerInfo.playerId)
            setParam(HiveKeys.KEY_idp_appid, provider.idpAppId)

            setHeader(HiveKeys.KEY_Authorization, currentPlayerInfo.playerToken)

            setOauthToken(AuthV4Account)

            // google legacy
            if (provider.idpType == AuthV4.ProviderType.GOOGLE && Configuration.googleLegacySupport) {
                // Building the request waits here until getPlayerId calls back, so hive_player_id
                // is set before request() runs.
                suspendCancellableCoroutine<Unit> { continuation ->
                    AuthV4ProviderGooglePlayGames.getPlayerId { _, playerId, _ ->
                        setParam(HiveKeys.KEY_hive_player_id, playerId)
                        continuation.resume(Unit)
                    }
                }
            }
        } catch (e: Exception) {
            LoggerImpl.w("[AuthV4Network] connect Exception: $e")
        }
    }

    val responseConnect = requestConnect.request()
    var resultAPI = AuthV4Network.toResultAPI(responseConnect.response)
    var conflictPlayerInfo: AuthV4.PlayerInfo? = null
    // Only a conflict result carries data about the other player; every other result passes
    // through with conflictPlayerInfo left null.
    if (resultAPI.code == ResultAPI.Code.AuthV4ConflictPlayer) {
        // update conflict player info
        try {
            val conflictPlayerData = responseConnect.response.data
            if (conflictPlayerData != null) {
                val info = AuthV4.PlayerInfo()
                info.playerId = conflictPlayerData.getLong("player_id")
                val userId = conflictPlayerData.getString("idp_user_id")
                val idpId = conflictPlayerData.getString("idp_id")
                val type = AuthV4.ProviderType.getProviderType(idpId)
                // A known provider type is keyed by its enum. An unknown but non-blank idp id goes
                // into the custom map, e.g. idp_id "foo" becomes customProviderInfoData["foo"]. A
                // blank id adds no provider entry but keeps player_id.
                if (type != null) {
                    info.providerInfoData[type] = AuthV4.ProviderInfo(type, userId)
                } else if (idpId.isNotBlank()) {
                    info.customProviderInfoData[idpId] = AuthV4.ProviderInfo(idpId, userId)
                }
                conflictPlayerInfo = info
            }
        } catch (e: Exception) {
            val message = "ResponseAuthConnect Exception: $e\n$responseConnect"
            LoggerImpl.w(message)
            LoggerImpl.wR("ResponseAuthConnect Exception: $e")
            conflictPlayerInfo = null
            // Any exception while reading the conflict data replaces the conflict result with this
            // handling-failure result, so callers get no partly built conflict player.
            resultAPI = ResultAPI(-8, ResultAPI.Code.AuthV4ConflictPlayerHandlingFail, "invalid CONFLICT_PLAYER data: ${message}")
        }
    }
    // Reached on every path that returns normally. conflictPlayerInfo is non-null only when a
    // conflict response was parsed successfully.
    callback.invoke(resultAPI , responseConnect, conflictPlayerInfo)
}
