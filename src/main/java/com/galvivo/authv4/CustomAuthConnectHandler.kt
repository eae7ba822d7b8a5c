/*
 * Turns a completed CustomAuthConnect request into a result for a caller-supplied callback. The
 * response is first mapped to a ResultAPI. Only a conflicting-player code makes the handler read
 * the response data to build a PlayerInfo and a custom auth key. If reading that data throws, the
 * result becomes a conflict-handling failure and no player info is passed on. The callback then
 * receives the result, the request and whatever conflict data was gathered.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.authv4.CustomAuthConnect

/**
 * The last two callback arguments stay null unless the response code is a player conflict whose
 * data was read.
 */
internal class CustomAuthConnectHandler(
    private val callback: (resultAPI: ResultAPI, response: CustomAuthConnect, conflictPlayerInfo : AuthV4.PlayerInfo?, customAuthKey : String?) -> Unit
) : (CustomAuthConnect) -> Unit {
        override fun invoke(request: CustomAuthConnect) {
            var returnAPI = AuthV4Network.toResultAPI(request.response)
            var customAuthKey: String? = null
            var conflictPlayerInfo: AuthV4.PlayerInfo? = null
            if (returnAPI.code == ResultAPI.Code.AuthV4ConflictPlayer) {
                // update conflict player info
                try {
                    val customAuthConflictData = request.response.data
                    // With no data, the conflict result passes through unchanged, with null player
                    // info and a null key rather than a failure code.
                    if (customAuthConflictData != null) {
                        val info = AuthV4.PlayerInfo()
                        customAuthKey = customAuthConflictData.getString("custom_auth_key")
                        info.playerId = customAuthConflictData.getLong("player_id")
                        val userId = customAuthConflictData.getString("idp_user_id")
                        val idpId = customAuthConflictData.getString("idp_id")
                        val type = AuthV4.ProviderType.getProviderType(idpId)
                        // A recognised provider goes into providerInfoData. An unrecognised but
                        // non-blank idp_id is stored in customProviderInfoData under its raw id. A
                        // blank id leaves both maps empty.
                        if (type != null) {
                            info.providerInfoData[type] = AuthV4.ProviderInfo(type, userId)
                        } else if (idpId.isNotBlank()) {
                            info.customProviderInfoData[idpId] = AuthV4.ProviderInfo(idpId, userId)
                        }
                        conflictPlayerInfo = info
                    }
                } catch (e: Exception) {
                    val message = "ResponseCustomAuthConnect Exception: $e\n$request"
                    LoggerImpl.w(message)
                    LoggerImpl.wR("ResponseCustomAuthConnect Exception: $e")
                    conflictPlayerInfo = null
                    returnAPI = ResultAPI(
                        -8,
                        ResultAPI.Code.AuthV4ConflictPlayerHandlingFail,
                        "invalid CONFLICT_PLAYER data: ${message}"
                    )
                }
            }
            callback.invoke(returnAPI, request, conflictPlayerInfo, customAuthKey)
        }
    }
