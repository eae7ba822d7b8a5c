package com.galvivo.core

/**
 * An OAuth access token the signed-in account holds; Protocol refreshes it before a request when it is about to expire.
 */
interface OauthToken {
    val accessToken: String?

    /** true when the token expires within [seconds] seconds (or has no expiry known) */
    fun isExpire(seconds: Int): Boolean

    /** renews the token; blocking, called off the main thread */
    fun refresh()
}
