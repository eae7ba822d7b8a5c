package com.galvivo.authv4

import com.galvivo.ResultAPI
import com.galvivo.protocol.authv4.IsGamerId

/** whether the IdP account is a gamer id, with the signature the gamer id page is posted with */
internal class AuthV4NetworkIsGamerIdClosure(
    private val callback: (ResultAPI, Boolean, String, String) -> Unit
) : (IsGamerId) -> Unit {
    override fun invoke(protocol: IsGamerId) {
        val response = protocol.response
        val data = response.data
        callback(
            AuthV4Network.toResultAPI(response),
            data?.optBoolean("is_gamer_id") ?: false,
            data?.optString("idp_user_id").orEmpty(),
            response.signature,
        )
    }
}
