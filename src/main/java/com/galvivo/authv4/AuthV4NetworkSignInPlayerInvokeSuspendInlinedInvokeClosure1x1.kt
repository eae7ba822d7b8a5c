/*
 * Acts as a parameterless factory function that yields a SignInPlayer protocol request each time
 * it is called.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.SignInPlayer

object AuthV4NetworkSignInPlayerInvokeSuspendInlinedInvokeClosure1x1 : () -> ProtocolRequest {
    /**
     * Each call builds a new instance by reflection, which throws if SignInPlayer has no
     * no-argument constructor.
     */
    override fun invoke(): ProtocolRequest =
        SignInPlayer::class.java.getDeclaredConstructor().newInstance()
}
