/*
 * Unpacks a finished AuthIdpToken protocol into a ResultAPI, user id and token, logs the result,
 * and passes all three to the callback.
 */
package com.galvivo.authv4

import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.authv4.AuthIdpToken

internal class AuthV4NetworkGetAuthIdpTokenClosure(
    private val callback: (ResultAPI, idpUserId: String, idpToken: String) -> Unit
) : (AuthIdpToken) -> Unit {
    override fun invoke(protocol: AuthIdpToken) {
        val resultAPI = AuthV4Network.toResultAPI(protocol.response)
        // A missing id or token becomes an empty string, so the callback never receives null.
        val idpUserId = protocol.response.idpUserId ?: ""
        val idpToken = protocol.response.idpToken ?: ""
        LoggerImpl.dL("[AuthV4Network] getAuthIdpToken : $resultAPI\n    $idpUserId")
        LoggerImpl.dR("[AuthV4Network] getAuthIdpToken : $resultAPI")
        callback.invoke(
            resultAPI,
            idpUserId,
            idpToken
        )
    }
}
