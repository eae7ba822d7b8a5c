package com.galvivo.socialv4.provider

import com.galvivo.ResultAPI
import com.galvivo.SocialV4
import org.json.JSONObject

/**
 * Base of the SocialV4 providers: the social service of an IdP the player signed in with, which the
 * community pages ask for the player's id and user token (the "social/request_user_token" scheme).
 */
abstract class SocialV4ProviderAdapter(val providerType: SocialV4.ProviderType) {
    abstract fun isConnected(): Boolean

    /** [listener] gets the player's id as {"token": ...} */
    abstract fun requestPlayerId(listener: SocialV4RequestListener)

    abstract fun disconnect()

    /** whether the provider's library is Play Games v2 */
    abstract fun isGamesV2(): Boolean

    /** the service name the community pages use */
    abstract fun getServiceName(): String

    abstract fun handleSocialRequestUserTokenScheme(listener: SocialSchemeListener)

    fun interface SocialV4RequestListener {
        fun onComplete(result: ResultAPI, response: String)
    }

    fun interface SocialSchemeListener {
        fun onResult(result: JSONObject)
    }
}
