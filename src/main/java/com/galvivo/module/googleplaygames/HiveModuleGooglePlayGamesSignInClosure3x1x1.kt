package com.galvivo.module.googleplaygames

import kotlinx.coroutines.CoroutineScope

internal class HiveModuleGooglePlayGamesSignInClosure3x1x1(private val listener: (isAuthenticated: String?, errorMessage: String?) -> Unit,
                                                           private val thisWith: Pair<Boolean, String?>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        listener.invoke(null, thisWith.second)
    }
}
