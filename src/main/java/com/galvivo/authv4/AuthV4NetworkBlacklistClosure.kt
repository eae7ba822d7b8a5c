package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.protocol.authv4.Blacklist

internal class AuthV4NetworkBlacklistClosure(
    private val callback: (ResultAPI, Blacklist, AuthV4.AuthV4MaintenanceInfo?) -> Unit
) : (Blacklist) -> Unit {
    override fun invoke(protocol: Blacklist) {
        val resultAPI = AuthV4Network.toResultAPI(protocol.response)
        callback(resultAPI, protocol, with(AuthV4Network) { protocol.response.getBlacklistData() }.takeIf { resultAPI.code == ResultAPI.Code.AuthV4UserInBlacklist })
    }
}
