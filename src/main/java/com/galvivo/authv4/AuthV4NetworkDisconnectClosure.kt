/*
 * Hands a finished Disconnect protocol to a callback, with its response converted to a ResultAPI
 * first.
 */
package com.galvivo.authv4

import com.galvivo.ResultAPI
import com.galvivo.protocol.authv4.Disconnect

internal class AuthV4NetworkDisconnectClosure(
    private val callback: (ResultAPI, Disconnect) -> Unit
) : (Disconnect) -> Unit {
    override fun invoke(protocol: Disconnect) {
        callback(AuthV4Network.toResultAPI(protocol.response), protocol)
    }
}
