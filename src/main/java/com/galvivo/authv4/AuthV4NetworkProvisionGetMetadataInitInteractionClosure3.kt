/*
 * Suspending block run with a coroutine scope. It fetches the metadata init interaction from
 * AuthV4Network.Provision, passing forceReload through, and gives the returned pair's ResultAPI
 * and data to the callback.
 */
package com.galvivo.authv4

import com.galvivo.ResultAPI
import com.galvivo.protocol.provision.MetadataInitInteraction

import kotlinx.coroutines.CoroutineScope

internal class AuthV4NetworkProvisionGetMetadataInitInteractionClosure3(
    val forceReload: Boolean,
    val callback: (ResultAPI, MetadataInitInteraction) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        AuthV4Network.Provision.getMetadataInitInteraction(forceReload).let {
            callback.invoke(it.first, it.second)
        }
    }
}
