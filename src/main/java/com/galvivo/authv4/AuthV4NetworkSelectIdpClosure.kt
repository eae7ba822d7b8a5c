package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.authv4.SelectIdp

/** the signed-in [playerInfo] with the IdPs the server lists for it after the selection */
internal class AuthV4NetworkSelectIdpClosure(
    private val callback: (ResultAPI, SelectIdp, AuthV4.PlayerInfo) -> Unit,
    private val playerInfo: AuthV4.PlayerInfo,
) : (SelectIdp) -> Unit {
    override fun invoke(protocol: SelectIdp) {
        var resultAPI = AuthV4Network.toResultAPI(protocol.response)
        if (resultAPI.isSuccess) {
            try {
                val list = protocol.response.data?.optJSONArray("idp_list")
                for (i in 0 until (list?.length() ?: 0)) {
                    val idp = list!!.getJSONObject(i)
                    val idpId = idp.getString("idp_id")
                    val userId = idp.getString("idp_user_id")
                    val type = AuthV4.ProviderType.getProviderType(idpId)
                    if (type == AuthV4.ProviderType.GUEST) continue
                    if (type != null) {
                        if (playerInfo.providerInfoData[type]?.providerUserId != userId) playerInfo.providerInfoData[type] = AuthV4.ProviderInfo(type, userId)
                    } else {
                        playerInfo.customProviderInfoData[idpId] = AuthV4.ProviderInfo(idpId, userId)
                    }
                }
            } catch (e: Exception) {
                LoggerImpl.w("ResponseAuthSelectIdp Exception: $e\n${protocol.response}")
                resultAPI = ResultAPI(-8, ResultAPI.Code.AuthV4InvalidResponseData, "invalid SelectIdp data: $e")
            }
        }
        callback(resultAPI, protocol, playerInfo)
    }
}
