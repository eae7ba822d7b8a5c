/*
 * Adapts the Google Play Games module, looked up once from the module manager, to the social
 * provider adapter. Connection state, the v2 check and both sign-in requests depend on whether
 * that lookup found the module, and when it is absent the requests answer at once with an error.
 * Sign-in results go out either as a ResultAPI plus a JSON string holding the player id under
 * "token", or as a JSON scheme reply with service, type and error_code.
 */
package com.galvivo.socialv4.provider

import com.galvivo.ResultAPI
import com.galvivo.SocialV4
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderGooglePlayGames
import org.json.JSONObject

object SocialV4ProviderGooglePlayGames : SocialV4ProviderAdapter(SocialV4.ProviderType.GOOGLE_PLAY_GAMES) {

    /**
     * Resolved on first use; the safe cast yields null when the module is missing or of another
     * type, so every caller here checks for null.
     */
    private val googlePlayGames by lazy {
        HiveModuleManager.getHiveModule(ProviderGooglePlayGames::class.java.name) as? ProviderGooglePlayGames
    }

    override fun isConnected(): Boolean {
        return googlePlayGames?.lastAuthenticated() ?: false
    }

    override fun requestPlayerId(listener : SocialV4ProviderAdapter.SocialV4RequestListener) {
        if (googlePlayGames == null) {
            listener.onComplete(ResultAPI(-8, ResultAPI.Code.AuthV4GoogleResponseFailPGSGetPlayerId, "Google Play Games module is not available"), "")
            return
        }
        googlePlayGames?.signIn { playerId: String?, errorMessage: String? ->
            if (playerId.isNullOrBlank()) {
                listener.onComplete(ResultAPI(-8, ResultAPI.Code.AuthV4GoogleResponseFailPGSGetPlayerId, errorMessage), "")
            } else {
                listener.onComplete(ResultAPI(), JSONObject().apply { put("token", playerId) }.toString())
            }
        }
    }

    override fun disconnect() {
        // nothing to do
    }

    /**
     * True whenever the module lookup succeeded, whatever the sign-in state.
     */
    override fun isGamesV2() : Boolean {
        return googlePlayGames != null
    }

    override fun getServiceName(): String {
        return "googlepgs"
    }

    override fun handleSocialRequestUserTokenScheme(listener: SocialSchemeListener) {
        if (googlePlayGames == null) {
            listener.onResult(kotlin.runCatching {
                JSONObject().apply {
                    put("service", getServiceName())
                    put("type", "social/request_user_token")
                    put("error_code", -9)
                }
            }.getOrDefault(JSONObject()))
            return
        }
        googlePlayGames?.signIn { playerId: String?, errorMessage: String? ->
            val jsonReuslt = kotlin.runCatching {
                JSONObject().apply {
                    put("service", getServiceName())
                    put("type", "social/request_user_token")
                    // Unlike requestPlayerId, only null counts as failure here, so a blank id is
                    // still returned with error_code 0.
                    if (playerId != null) {
                        put("token", playerId)
                        put("error_code", 0)
                    } else {
                        put("error_code", -9)
                        LoggerImpl.w("handleSocialRequestUserTokenScheme: $errorMessage")
                    }
                }
            }.getOrDefault(JSONObject())

            listener.onResult(jsonReuslt)
        }
    }

}
