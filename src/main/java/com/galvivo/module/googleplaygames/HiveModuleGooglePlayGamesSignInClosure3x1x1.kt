/*
 * Coroutine block that reports a failed sign-in: the listener gets a null auth code and
 * signInResult's message, and the Boolean is ignored.
 */
package com.galvivo.module.googleplaygames

import kotlinx.coroutines.CoroutineScope

internal class HiveModuleGooglePlayGamesSignInClosure3x1x1(private val listener: (authCode: String?, errorMessage: String?) -> Unit,
                                                           private val signInResult: Pair<Boolean, String?>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        listener.invoke(null, signInResult.second)
    }
}
