/*
 * Turns an AuthIdp response into callback arguments. Only when the result, the response and a
 * "data" key all report success does it read the player id, idp user id and idp id. It also builds
 * a PlayerInfo with the Authorization token, device id and one provider entry. Otherwise the ids
 * keep their defaults of 0 and empty strings, and the player info stays null.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.core.HiveKeys
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.authv4.AuthIdp
import com.galvivo.standalone.HiveLifecycle

internal class AuthV4NetworkGetAuthIdpClosure(
    private val callback: (ResultAPI, playerId:Long, idpUserId:String, idpId:String, AuthV4.PlayerInfo?) -> Unit
) : (AuthIdp) -> Unit {
    override fun invoke(protocol: AuthIdp) {
        var internalResultAPI: ResultAPI = AuthV4Network.toResultAPI(protocol.response)
        var playerId = 0L
        var idpUserId = ""
        var idpId = ""
        var playerInfo: AuthV4.PlayerInfo? = null
        // All three checks must pass; if any fails, the callback receives the converted result
        // with default ids and null player info.
        if (protocol.response.result.isSuccess && protocol.response.isSuccess && protocol.response.contentJSONObject.has("data")) {

            playerInfo = AuthV4.PlayerInfo().also { playerInfo ->
                try {
                    // An exception inside this block is only logged. The PlayerInfo is still
                    // passed, holding the fields set before the throw, and the result keeps the
                    // value computed from the response.
                    LoggerImpl.i("[AuthV4Network] getAuthIdp, response - set playerId userId idpId")
                    // A null data object leaves the ids at 0 and "", so the provider lookup below
                    // runs on an empty idp id.
                    protocol.response.data?.also {
                        playerId = it.getLong(HiveKeys.KEY_player_id.value)
                        idpUserId = it.getString(HiveKeys.KEY_idp_user_id.value)
                        idpId = it.getString(HiveKeys.KEY_idp_id.value)
                    }
                    // set account info
                    playerInfo.playerId = playerId
                    playerInfo.playerToken = protocol.response.header["Authorization"]
                        ?: throw Exception("player token is empty")
                    playerInfo.did = HiveLifecycle.did ?: ""

                    val providerType = AuthV4.ProviderType.getProviderType(idpId)
                    // Known idp ids are keyed by enum in providerInfoData; any other id, including
                    // an empty one, goes into customProviderInfoData under its raw string.
                    if (providerType != null)
                        playerInfo.providerInfoData[providerType] =
                            AuthV4.ProviderInfo(providerType, idpUserId)
                    else
                        playerInfo.customProviderInfoData[idpId] =
                            AuthV4.ProviderInfo(idpId, idpUserId)

                } catch (ex: Exception) {
                    LoggerImpl.w("[AuthV4Network] getAuthIdp response Exception: $ex")
                }
            }
        }
        callback.invoke(
            internalResultAPI,
            playerId,
            idpUserId,
            idpId,
            playerInfo
        )
    }
}
