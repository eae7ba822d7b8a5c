/*
 * Callback that copies a non-blank player id onto the pending sign-in request's parameters and
 * then resumes the suspended caller with true, whatever the result says.
 */
package com.galvivo.authv4

import com.galvivo.ResultAPI
import com.galvivo.core.HiveKeys
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.authv4.SignInIdp
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class AuthV4NetworkSignInIdpClosure1x1x1(private val signInIdp: Protocol<SignInIdp>
                                , private val cont: CancellableContinuation<Boolean>)
    : ((ResultAPI, String?, String?) -> Unit)
{
    override fun invoke(result: ResultAPI, playerId: String?, accessToken: String?) {
        if (!playerId.isNullOrBlank()) {
            signInIdp.setParam(HiveKeys.KEY_pgs_player_id, playerId)
        }
        // The isActive check skips resuming a continuation that was already cancelled or resumed.
        if (cont.isActive) cont.resume(true)
    }
}
