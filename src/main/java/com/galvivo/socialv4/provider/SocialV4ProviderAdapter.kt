package com.galvivo.socialv4.provider

import com.galvivo.ResultAPI
import com.galvivo.SocialV4
import org.json.JSONObject

/** a social provider as SocialV4 and the social scheme (social/request_user_token) use it */
abstract class SocialV4ProviderAdapter(val providerType: SocialV4.ProviderType) {
    fun interface SocialV4RequestListener {
        fun onComplete(result: ResultAPI, response: String)
    }

    fun interface SocialSchemeListener {
        fun onResult(result: JSONObject)
    }

    abstract fun isConnected(): Boolean
    abstract fun requestPlayerId(listener: SocialV4RequestListener)
    abstract fun disconnect()
    abstract fun isGamesV2(): Boolean
    abstract fun getServiceName(): String
    abstract fun handleSocialRequestUserTokenScheme(listener: SocialSchemeListener)
}
