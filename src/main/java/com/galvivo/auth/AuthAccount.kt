package com.galvivo.auth

import com.galvivo.core.OauthToken

/** the v1 account's token: the session key of the login center, which holds no OAuth token to renew */
internal object AuthAccount : OauthToken {
    override val accessToken: String?
        get() = AuthImpl.account?.vidSession

    override fun isExpire(seconds: Int): Boolean = false

    override fun refresh() {}
}
