/*
 * Signs a player in by sending app, device, locale and agreement data together with a code
 * challenge. On success, it exchanges the returned authorization code and the matching verifier
 * for an access token and a refresh token. The sign-in result stays in effect unless the token
 * exchange fails or the response data is invalid, in which case that failure replaces it. Player
 * info and the refresh token reach the callback only when every step succeeds.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.Configuration
import com.galvivo.core.Crypto
import com.galvivo.core.HiveKeys
import com.galvivo.core.Platform
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.authv4.SignIn
import com.galvivo.standalone.HiveLifecycle
import kotlinx.coroutines.CoroutineScope
import org.json.JSONArray
import org.json.JSONObject

internal class AuthV4NetworkSignInClosure(
    private val recaptchaToken: String?,
    private val callback: ((result: ResultAPI, response: SignIn, playerInfo: AuthV4.PlayerInfo?, refreshToken: String?) -> Unit)
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val api = Protocol { SignIn::class.java.getDeclaredConstructor().newInstance() }
        val did = HiveLifecycle.did
        var agreement: JSONArray? = null
        // The stored agreement is expected to be a JSON array string. A blank or unparsable value
        // is sent as JSONObject.NULL rather than omitted.
        val tempAgreed = Property.INSTANCE.getValue("authv4.agreement_agreed_data")
        try {
            if (!tempAgreed.isNullOrBlank()) {
                agreement = JSONArray(tempAgreed)
            }
        } catch (e: Exception) {
            LoggerImpl.w("agreed data parse exception: $e")
            agreement = null
        }
        // Only the challenge goes out with the sign-in request. The verifier is kept for the later
        // token exchange, and the server pairs the two, so both must come from this one
        // generation.
        val codeVerifier = Crypto.generateCodeVerifier()
        val codeChallenge = Crypto.generateCodeChallenge(codeVerifier)

        // sign in 파라미터 셋팅
        try {
            api.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            api.setParam(HiveKeys.KEY_did, did)
            api.setParam(HiveKeys.KEY_sdk_version, Configuration.sdkVersion)
            api.setParam(HiveKeys.KEY_os_version, Android.getOSVersion())
            api.setParam(HiveKeys.KEY_os_api_level, Android.getOSVersionCode())
            api.setParam(HiveKeys.KEY_os, Platform.platform)
            api.setParam(HiveKeys.KEY_device_model, Android.deviceModel)
            api.setParam(HiveKeys.KEY_country, Android.getCountry())
            api.setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
            api.setParam(HiveKeys.KEY_agreement, agreement ?: JSONObject.NULL)
            api.setParam(HiveKeys.KEY_recaptcha_token, recaptchaToken)
            api.setParam(HiveKeys.KEY_client_id, Configuration.primaryClientId)
            api.setParam(HiveKeys.KEY_code_challenge, codeChallenge)
            api.setParam(HiveKeys.KEY_code_challenge_method, "S256")
        } catch (e: java.lang.Exception) {
            LoggerImpl.w("[AuthV4Network] agreement Exception: $e")
        }
        val response = api.request()

        // Starts from the sign-in outcome, so a failed sign-in skips token exchange and is
        // reported as is.
        var result = AuthV4Network.toResultAPI(response.response)
        var playerInfo: AuthV4.PlayerInfo? = null
        var refreshToken: String? = null
        var exception: Exception? = null

        if (response.response.isSuccess) {
            try {
                val tempPlayerInfo = AuthV4.PlayerInfo()
                // If data is null or has no player_id, the exception lands in the catch below and
                // becomes an invalid-data result.
                tempPlayerInfo.playerId = response.response.data?.getLong("player_id")
                    ?: throw java.lang.Exception("player id is empty")
                tempPlayerInfo.playerToken = response.response.header.get("Authorization")
                    ?: throw java.lang.Exception("player token is empty")
                tempPlayerInfo.did = HiveLifecycle.did ?: ""

                val authResponse = AuthV4Network.oauthToken(
                    response.response.authorizationCode,
                    codeVerifier
                )

                val oauthTokenResult = AuthV4Network.toResultAPI(authResponse)
                if (oauthTokenResult.isSuccess) {
                    tempPlayerInfo.accessToken = authResponse.accessToken
                    refreshToken = authResponse.refreshToken
                    // Player info is published only after the token call succeeds, so a token
                    // failure reports that error with null player info and refresh token.
                    playerInfo = tempPlayerInfo
                } else {
                    LoggerImpl.w("[AuthV4Network] signIn - oauth/token failed: $oauthTokenResult")
                    result = oauthTokenResult
                }
            } catch (e: java.lang.Exception) {
                exception = e
            }
        }

        // Any parsing or token-step exception overrides the result with code -8 and clears partial
        // data. The full response goes only to wL, while wR gets just the exception text.
        if (exception != null) {
            val message = "ResponseAuthSignIn Exception: $exception\n$response"
            LoggerImpl.wL(message)
            LoggerImpl.wR("ResponseAuthSignIn Exception: $exception")
            result = ResultAPI(-8, ResultAPI.Code.AuthV4InvalidResponseData, "invalid player data. $message")
            playerInfo = null
            refreshToken = null
        }

        // Runs exactly once per invocation, and the raw sign-in response is passed even on
        // failure.
        callback.invoke(result, response, playerInfo, refreshToken)
    }
}
