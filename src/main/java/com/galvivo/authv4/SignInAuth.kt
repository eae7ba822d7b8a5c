/*
 * Signs a player in using a PKCE code challenge, then exchanges the returned authorization code
 * for OAuth tokens and reports the outcome through a callback. A Protocol request is filled with
 * app, device, language and agreement data and sent, and a successful SignIn response is turned
 * into a PlayerInfo from its body and Authorization header. The callback always receives a result
 * together with the raw response, while the player info and refresh token are passed only when
 * both sign-in and token exchange succeed.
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
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun signInAuth(
    recaptchaToken: String,
    callback: (ResultAPI, SignIn, AuthV4.PlayerInfo?, String?) -> Unit
) {
    val request = Protocol(SignInFactory)
    val did = HiveLifecycle.did
    var agreementData: JSONArray? = null
    // Stored agreement data is sent only if it parses as a JSON array; blank or malformed values
    // leave it null, and a parse failure is only logged.
    Property.INSTANCE.getValue("authv4.agreement_agreed_data").let {
        try {
            if (!it.isNullOrBlank()) {
                agreementData = JSONArray(it)
            }
        } catch (ex: Exception) {
            LoggerImpl.w("agreed data parse exception: " + ex)
        }
    }

    // The verifier stays local so it can be paired with the authorization code at the token
    // exchange, while only its derived challenge goes out with this request.
    val codeVerifier = Crypto.generateCodeVerifier()
    val codeChallenge = Crypto.generateCodeChallenge(codeVerifier)

    var playerInfo : AuthV4.PlayerInfo? = null
    var refreshToken : String? = null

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
        // With no parsed agreement, an explicit JSON null is sent rather than leaving the key out.
        request.setParam(HiveKeys.KEY_agreement, agreementData ?: JSONObject.NULL)
        request.setParam(HiveKeys.KEY_recaptcha_token, recaptchaToken)
        request.setParam(HiveKeys.KEY_client_id, Configuration.primaryClientId)
        request.setParam(HiveKeys.KEY_code_challenge, codeChallenge)
        request.setParam(HiveKeys.KEY_code_challenge_method, "S256")
    } catch (ex: Exception) {
        LoggerImpl.w("[AuthV4Network] agreement Exception: " + ex)
    }

    val response = request.request() as SignIn
    var apiResult: ResultAPI = AuthV4Network.toResultAPI(response.response)

    // On a failed sign-in, the converted sign-in result is passed on unchanged and playerInfo and
    // refreshToken stay null.
    if( response.response.isSuccess ) {
        val playerInfoTemp = AuthV4.PlayerInfo()
        try {
            val data = response.response.data ?: throw Exception("player id is empty")
            playerInfoTemp.playerId = data.getLong("player_id")
            playerInfoTemp.playerToken = response.response.header.get("Authorization") ?: throw Exception("player token is empty")
            playerInfoTemp.did = HiveLifecycle.did ?: ""
            val authorizationCode = response.response.authorizationCode
            // oauthToken 호출
            val oauthToken = AuthV4Network.oauthToken(authorizationCode, codeVerifier)
            val oauthResult: ResultAPI = AuthV4Network.toResultAPI(oauthToken)
            if (oauthResult.isSuccess) {
                playerInfoTemp.accessToken = oauthToken.accessToken
                refreshToken = oauthToken.refreshToken
                playerInfo = playerInfoTemp
            } else {
                LoggerImpl.w("[AuthV4Network] signIn - oauth/token failed: " + apiResult)
                // The token-exchange failure replaces the successful sign-in result, and
                // playerInfo is left null.
                apiResult = oauthResult
            }

        } catch (ex: Exception) {
            // WARN: what ever happened, we don't return player_id.
            val debugMessage = "ResponseAuthSignIn Exception: ${ex}\n" + response
            LoggerImpl.wL(debugMessage)
            LoggerImpl.wR("ResponseAuthSignIn Exception: " + ex)

            // A missing body or token, a missing player_id, or an exception from the token
            // exchange all end here, so the callback gets this invalid-data result and no player
            // info.
            apiResult = ResultAPI(-8, ResultAPI.Code.AuthV4InvalidResponseData, "invalid player data. " + debugMessage)
        }
    }

    callback(apiResult, response, playerInfo, refreshToken)
}
