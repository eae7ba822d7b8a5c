package com.galvivo.authv4

import com.galvivo.ResultAPI
import com.galvivo.protocol.authv4.SignOut

internal class AuthV4NetworkSignOutClosure(
    private val callback: (ResultAPI, SignOut?) -> Unit
) : (SignOut) -> Unit {
    override fun invoke(protocol: SignOut) {
        callback(AuthV4Network.toResultAPI(protocol.response), protocol)
    }
}
