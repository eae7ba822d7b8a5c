package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.OauthToken
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.Protocol
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONArray
import org.json.JSONObject

/**
 * The signed-in player (did, player id and token, access and refresh tokens, IdPs), kept on the
 * device through base.Property; it is the OAuth token the AuthV4 requests send.
 */
internal object AuthV4Account : OauthToken {
    private const val KEY_PLAYER = "authv4.account_player_info"
    private const val KEY_REFRESH_TOKEN = "authv4.account_refresh_token"
    private const val KEY_EXPIRE_AT = "authv4.account_expire_at"

    private var playerInfo: AuthV4.PlayerInfo? = null

    override val accessToken: String?
        get() = readPlayerInfo()?.accessToken?.takeIf { it.isNotBlank() }

    /** the player signed in during this run, or null */
    @Synchronized
    fun readPlayerInfo(): AuthV4.PlayerInfo? = playerInfo

    /** the player signed in last on this device (auto sign-in signs it in again), or null */
    @Synchronized
    fun storedPlayerInfo(): AuthV4.PlayerInfo? {
        val saved = Property.INSTANCE.getValue(KEY_PLAYER) ?: return null
        return runCatching { fromJSON(JSONObject(saved)) }
            .onFailure { LoggerImpl.w(AuthV4.TAG, "[AuthV4Account] stored player unreadable: $it") }
            .getOrNull()
    }

    /** forgets the signed-in player of this run; the stored one stays for auto sign-in */
    @Synchronized
    fun forget() {
        playerInfo = null
    }

    /** [player] is the signed-in one, kept for auto sign-in; [refreshToken] null keeps the present one */
    @Synchronized
    fun save(player: AuthV4.PlayerInfo, refreshToken: String? = null, expiresIn: Long = 0) {
        playerInfo = player
        Property.INSTANCE.setValue(KEY_PLAYER, toJSON(player).toString())
        refreshToken?.let { Property.INSTANCE.setValue(KEY_REFRESH_TOKEN, it) }
        Property.INSTANCE.setValue(KEY_EXPIRE_AT, if (expiresIn > 0) (System.currentTimeMillis() / 1000 + expiresIn).toString() else null)
        Property.INSTANCE.writeProperties()
        HiveLifecycle.onSignIn(HiveLifecycle.HiveAccount().also {
            it.vid = player.playerId.toString()
            it.vidSession = player.playerToken
            it.oauthToken = this
        })
    }

    @Synchronized
    fun clear() {
        playerInfo = null
        listOf(KEY_PLAYER, KEY_REFRESH_TOKEN, KEY_EXPIRE_AT).forEach { Property.INSTANCE.removeValue(it) }
        Property.INSTANCE.writeProperties()
        HiveLifecycle.onSignOut()
    }

    override fun isExpire(seconds: Int): Boolean {
        val expireAt = Property.INSTANCE.getValue(KEY_EXPIRE_AT)?.toLongOrNull() ?: return false
        return System.currentTimeMillis() / 1000 + seconds >= expireAt
    }

    override fun refresh() {
        refreshToken()
    }

    /** renews the access token with the refresh token; blocking */
    fun refreshToken(): ResultAPI {
        val player = readPlayerInfo() ?: return ResultAPI(-9, ResultAPI.Code.AuthV4SigninFirst, "not signed in")
        val refreshToken = Property.INSTANCE.getValue(KEY_REFRESH_TOKEN)
        if (refreshToken.isNullOrBlank()) return ResultAPI(-9, ResultAPI.Code.AuthV4InvalidSession, "no refresh token")
        val response = Protocol<com.galvivo.protocol.authv4.OauthToken>().run {
            setAutoRefreshOauthToken(false)
            setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            setParam(HiveKeys.KEY_did, HiveLifecycle.did)
            setParam(HiveKeys.KEY_client_id, Configuration.primaryClientId)
            setParam(HiveKeys.KEY_grant_type, "refresh_token")
            setParam("refresh_token", refreshToken)
            setHeader(HiveKeys.KEY_Authorization, player.playerToken)
            request().response
        }
        val result = AuthV4Network.toResultAPI(response)
        if (result.isSuccess) {
            player.accessToken = response.accessToken
            save(player, response.refreshToken.takeIf { it.isNotBlank() }, response.data?.optLong("expires_in") ?: 0)
        }
        return result
    }

    private fun toJSON(player: AuthV4.PlayerInfo) = JSONObject()
        .put("player_id", player.playerId)
        .put("player_token", player.playerToken)
        .put("did", player.did)
        .put("access_token", player.accessToken)
        .put("player_name", player.playerName)
        .put("player_img", player.playerImageUrl)
        .put("providers", JSONArray().also { list ->
            (player.providerInfoData.values + player.customProviderInfoData.values).forEach {
                list.put(JSONObject().put("idp_id", it.providerName).put("idp_user_id", it.providerUserId).put("idp_email", it.providerEmail))
            }
        })

    private fun fromJSON(json: JSONObject) = AuthV4.PlayerInfo().apply {
        playerId = json.getLong("player_id")
        playerToken = json.optString("player_token")
        did = json.optString("did")
        accessToken = json.optString("access_token")
        playerName = json.optString("player_name")
        playerImageUrl = json.optString("player_img")
        val providers = json.optJSONArray("providers") ?: JSONArray()
        for (i in 0 until providers.length()) {
            val p = providers.getJSONObject(i)
            val info = AuthV4.ProviderInfo(p.getString("idp_id"), p.optString("idp_user_id"))
            info.providerEmail = p.optString("idp_email")
            AuthV4.ProviderType.getProviderType(info.providerName)?.let { providerInfoData[it] = info }
                ?: run { customProviderInfoData[info.providerName] = info }
        }
    }
}
