package com.galvivo.authv4

import com.galvivo.ResultAPI
import com.galvivo.protocol.authv4.GetPolicy

internal class AuthV4NetworkGetPolicyClosure(
    private val callback: (ResultAPI, GetPolicy) -> Unit
) : (GetPolicy) -> Unit {
    override fun invoke(protocol: GetPolicy) {
        callback(AuthV4Network.toResultAPI(protocol.response), protocol)
    }
}
