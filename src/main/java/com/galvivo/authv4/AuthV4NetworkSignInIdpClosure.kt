/*
 * Signs a player in through an identity provider as a suspend function. It builds a sign-in
 * request from app, device and provider values plus a PKCE code challenge, and sends it. On
 * success it builds a player record from the response, then trades the returned authorization code
 * and the matching verifier for tokens. The callback gets the sign-in response and a result.
 * Player info and a code are passed only when the sign-in, the parsing and the token exchange all
 * succeed.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.authv4.provider.AuthV4ProviderGooglePlayGames
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.Configuration
import com.galvivo.core.Crypto
import com.galvivo.core.HiveKeys
import com.galvivo.core.Platform
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.authv4.SignInIdp
import com.galvivo.standalone.HiveLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONArray
import org.json.JSONObject

/**
 * Runs as a coroutine body; the scope it is handed is not used. The provider supplies the identity
 * values, and player is sent as is.
 */
internal class AuthV4NetworkSignInIdpClosure(
    private val provider: AuthV4ProviderAdapter,
    private val player: String,
    private val callback: (ResultAPI, SignInIdp, AuthV4.PlayerInfo?, String?) -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val request = Protocol<SignInIdp>(AuthV4NetworkSignInIdpInvokeSuspendInlinedInvokeClosure1x1)
        val did = HiveLifecycle.did

        val value = Property.INSTANCE.getValue("authv4.agreement_agreed_data")
        val agreedDatas = try {
            if (value.isNullOrBlank()) null else JSONArray(value)
        } catch (ex: Exception) {
            LoggerImpl.w(AuthV4.TAG, "agreed data parse exception: $ex")
            null
        }

        // PKCE pair: the challenge goes with sign-in, the verifier with the token exchange.
        val codeVerifier = Crypto.generateCodeVerifier()
        val codeChallenge = Crypto.generateCodeChallenge(codeVerifier)

        try {
            request.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            request.setParam(HiveKeys.KEY_did, did)
            request.setParam(HiveKeys.KEY_sdk_version, Configuration.sdkVersion)
            request.setParam(HiveKeys.KEY_os_version, Android.getOSVersion())
            request.setParam(HiveKeys.KEY_os_api_level, Android.getOSVersionCode())
            request.setParam(HiveKeys.KEY_os, Platform.platform)
            request.setParam(HiveKeys.KEY_device_model, Android.deviceModel)
            request.setParam(HiveKeys.KEY_country, Android.getCountry())
            request.setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)

            request.setParam(HiveKeys.KEY_idp_id, provider.idpType.value)
            request.setParam(HiveKeys.KEY_idp_user_id, provider.userId)
            request.setParam(HiveKeys.KEY_idp_token, provider.userToken)
            request.setParam(HiveKeys.KEY_idp_code, provider.userCode)
            request.setParam(HiveKeys.KEY_idp_appid, provider.idpAppId)

            request.setParam(HiveKeys.KEY_agreement, agreedDatas ?: JSONObject.NULL)
            request.setParam(HiveKeys.KEY_player, player)

            if (provider.idpType == AuthV4.ProviderType.GOOGLE &&
                com.galvivo.core.Configuration.googleLegacySupport
            ) {
                // Suspends until the callback object resumes the continuation with the request.
                // The Boolean it returns is discarded. If the continuation is never resumed, this
                // call never returns.
                suspendCancellableCoroutine<Boolean> { continuation ->
                    AuthV4ProviderGooglePlayGames.getPlayerId(
                        AuthV4NetworkSignInIdpClosure1x1x1(request, continuation)
                    )
                }
            }

            request.setParam(HiveKeys.KEY_is_email, if (provider.idpGetEmailState) "Y" else "N")
            request.setParam(HiveKeys.KEY_client_id, com.galvivo.core.Configuration.primaryClientId)
            request.setParam(HiveKeys.KEY_code_challenge, codeChallenge)
            request.setParam(HiveKeys.KEY_code_challenge_method, "S256")
        } catch (ex: Exception) {
            LoggerImpl.w("[AuthV4Network] signInIdp Exception: $ex")
        }

        val responseSignInIdp: SignInIdp = request.request()
        var resultAPI: ResultAPI = AuthV4Network.toResultAPI(responseSignInIdp.response)
        var playerInfo: AuthV4.PlayerInfo? = null
        var customServerAuthCode: String? = null

        if (responseSignInIdp.response.isSuccess) {
            val p = AuthV4.PlayerInfo()
            playerInfo = p
            try {
                p.playerId = responseSignInIdp.response.data?.getLong("player_id")
                    ?: throw Exception("player id is empty")
                p.playerToken = responseSignInIdp.response.header["Authorization"]
                    ?: throw Exception("player token is empty")
                p.did = HiveLifecycle.did ?: ""

                val userId = responseSignInIdp.response.data?.getString("idp_user_id")
                    ?: throw Exception("invalid provider user id.")
                val idpId = responseSignInIdp.response.data?.getString("idp_id")
                    ?: throw Exception("invalid provider type.")
                val type = AuthV4.ProviderType.getProviderType(idpId)
                // optString gives an empty string for an absent key, so email is never null.
                val email = responseSignInIdp.response.data?.optString("idp_email") ?: ""
                // Known provider types are keyed by enum. Unknown idp_id strings go to the custom
                // map under the raw id.
                if (type != null) {
                    val pi = AuthV4.ProviderInfo(type, userId)
                    pi.providerEmail = email
                    p.providerInfoData[type] = pi
                } else {
                    p.customProviderInfoData[idpId] = AuthV4.ProviderInfo(idpId, userId)
                }

                val arr = responseSignInIdp.response.list
                if (arr != null) {
                    for (i in 0 until arr.length()) {
                        try {
                            val providerData = arr.getJSONObject(i)
                            val id = providerData.getString("idp_user_id")
                            val provider = providerData.getString("idp_id")
                            val type2 = AuthV4.ProviderType.getProviderType(provider)
                            // Guest and auto entries are skipped, as are ids that are blank or
                            // "-1". For example, {"idp_id":"X","idp_user_id":"-1"} adds nothing.
                            if (type2 == AuthV4.ProviderType.GUEST || type2 == AuthV4.ProviderType.AUTO) {
                                continue
                            }
                            if (id.isBlank() || id == "-1") {
                                continue
                            }

                            if (type2 != null) {
                                val pi2 = AuthV4.ProviderInfo(type2, id)
                                if (type2 == type) {
                                    pi2.providerEmail = email
                                }
                                p.providerInfoData[type2] = pi2
                            } else if (provider.isNotBlank()) {
                                p.customProviderInfoData[provider] = AuthV4.ProviderInfo(provider, id)
                            }
                        } catch (exc2: Exception) {
                            LoggerImpl.w("invalid provider info. : ${arr.toString(4)}")
                        }
                    }
                }

                // On a successful exchange this code is replaced by the refresh token. The
                // callback's last argument is therefore a refresh token, not this code.
                customServerAuthCode = responseSignInIdp.response.authorizationCode

                val responseOauthToken = AuthV4Network.oauthToken(
                    customServerAuthCode,
                    codeVerifier
                )
                val tokenResultAPI: ResultAPI =
                    AuthV4Network.toResultAPI(responseOauthToken)
                if (tokenResultAPI.isSuccess) {
                    playerInfo.accessToken = responseOauthToken.accessToken
                    customServerAuthCode = responseOauthToken.refreshToken
                } else {
                    LoggerImpl.w("[AuthV4Network] signInIdp - oauth/token failed: ${resultAPI}")
                    playerInfo = null
                    customServerAuthCode = null
                    resultAPI = tokenResultAPI
                }
            } catch (ex2: Exception) {
                val message = "ResponseAuthSignInIdp Exception: ${ex2}\n${responseSignInIdp}"
                LoggerImpl.wL(message)
                LoggerImpl.wR("ResponseAuthSignInIdp Exception: ${ex2}")
                playerInfo = null
                customServerAuthCode = null
                // -8 with AuthV4InvalidResponseData marks a successful response whose data could
                // not be read.
                resultAPI = ResultAPI(
                    -8,
                    ResultAPI.Code.AuthV4InvalidResponseData,
                    "invalid player data. $message"
                )
            }
        }

        callback(
            resultAPI,
            responseSignInIdp,
            playerInfo,
            customServerAuthCode,
        )
    }
}
