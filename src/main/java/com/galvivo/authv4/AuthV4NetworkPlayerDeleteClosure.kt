package com.galvivo.authv4

import com.galvivo.ResultAPI
import com.galvivo.protocol.authv4.PlayerDelete

internal class AuthV4NetworkPlayerDeleteClosure(
    private val callback: (ResultAPI, PlayerDelete?) -> Unit
) : (PlayerDelete) -> Unit {
    override fun invoke(protocol: PlayerDelete) {
        callback(AuthV4Network.toResultAPI(protocol.response), protocol)
    }
}
