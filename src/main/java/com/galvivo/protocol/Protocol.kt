package com.galvivo.protocol

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Network
import com.galvivo.core.OauthToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * One server call: the leaf request made by [factory], its parameters and headers, sent by
 * [request] through core.Network (to the mirror server when the first address cannot be reached).
 */
class Protocol<T : ProtocolRequest>(factory: () -> T) {

    /** the same, for a factory typed on the base class: T is then given by the caller */
    @Suppress("UNCHECKED_CAST")
    constructor(factory: () -> ProtocolRequest, @Suppress("UNUSED_PARAMETER") typed: Unit = Unit) : this({ factory() as T })

    private val protocolRequest: T = factory()
    private var oauthToken: OauthToken? = null
    private var autoRefreshOauthToken = true
    private var retryNetwork = true

    fun setParam(key: HiveKeys, value: Any?) = setParam(key.value, value)

    fun setParam(key: String, value: Any?) {
        protocolRequest.jsonBody.put(key, value)
    }

    fun setHeader(key: HiveKeys, value: String?) = setHeader(key.value, value)

    fun setHeader(key: String, value: String?) {
        if (value == null) protocolRequest.coreRequest.header.remove(key)
        else protocolRequest.coreRequest.header[key] = value
    }

    /** the token is refreshed before the call when it is about to expire, and sent as the access token */
    fun setOauthToken(token: OauthToken?) {
        oauthToken = token
    }

    fun setAutoRefreshOauthToken(autoRefresh: Boolean) {
        autoRefreshOauthToken = autoRefresh
    }

    /** false: no second try on the mirror server when the first address cannot be reached */
    fun setRetryNetwork(retry: Boolean) {
        retryNetwork = retry
    }

    /** sends the request and waits for the answer; blocking, call it off the main thread */
    fun request(): T {
        oauthToken?.let { token ->
            if (autoRefreshOauthToken && token.isExpire(TOKEN_REFRESH_SECONDS)) {
                runCatching { token.refresh() }.onFailure { Logger.protocolLog("[Protocol] token refresh failed: $it", Logger.LogType.Warning) }
            }
            token.accessToken?.let { setHeader(HiveKeys.KEY_X_Access_Token, it) }
        }
        val coreRequest = protocolRequest.toCoreRequest()
        var coreResponse = Network.sync(coreRequest)
        if (retryNetwork && coreResponse.httpStatusCode == 0) {
            UrlManager.getMirrorUrl(coreRequest.url)?.let { mirror ->
                coreResponse = Network.sync(coreRequest.copyMirrorInstance(mirror))
            }
        }
        protocolRequest.toResponse(coreResponse)
        return protocolRequest
    }

    /** sends the request on an IO thread; [callback] gets the leaf request with its response */
    fun request(callback: (T) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch { callback(request()) }
    }

    /** the same, for callbacks typed on the leaf class when T is the base class */
    @JvmName("requestAs")
    @Suppress("UNCHECKED_CAST")
    fun <R : ProtocolRequest> request(callback: (R) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch { callback(request() as R) }
    }

    private companion object {
        const val TOKEN_REFRESH_SECONDS = 60
    }
}

/** a Protocol for the leaf request class [T] */
inline fun <reified T : ProtocolRequest> Protocol(): Protocol<T> = Protocol { T::class.java.getDeclaredConstructor().newInstance() }
