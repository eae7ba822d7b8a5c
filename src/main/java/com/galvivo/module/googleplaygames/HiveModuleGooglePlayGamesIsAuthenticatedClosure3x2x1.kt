/*
 * Coroutine block that forwards a server-side access result unchanged: the first element becomes
 * the auth code and the second the error message.
 */
package com.galvivo.module.googleplaygames

import kotlinx.coroutines.CoroutineScope

internal class HiveModuleGooglePlayGamesIsAuthenticatedClosure3x2x1(private val listener: (authCode: String?, errorMessage: String?) -> Unit,
                                                                    private val serverSideAccessResult: Pair<String?, String?>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        listener.invoke(serverSideAccessResult.first, serverSideAccessResult.second)
    }
}
