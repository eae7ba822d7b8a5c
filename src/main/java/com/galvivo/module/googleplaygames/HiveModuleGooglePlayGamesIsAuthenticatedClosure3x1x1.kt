/*
 * Coroutine block that reports a failed authentication check: the listener gets no auth code, only
 * authResult's message; the Boolean is ignored.
 */
package com.galvivo.module.googleplaygames

import kotlinx.coroutines.CoroutineScope

internal class HiveModuleGooglePlayGamesIsAuthenticatedClosure3x1x1(private val listener: (authCode: String?, errorMessage: String?) -> Unit,
                                                                    private val authResult: Pair<Boolean, String?>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        listener.invoke(null, authResult.second)
    }
}
