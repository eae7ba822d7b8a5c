/*
 * Runs a custom-auth sign-in as a suspendable closure. It sends a CustomAuthSignInIdp request
 * carrying app, device, agreement, player and PKCE parameters. A successful response becomes an
 * AuthV4.PlayerInfo with the player id, token and provider entries. The returned authorization
 * code is then exchanged, together with the locally kept code verifier, for OAuth tokens. The
 * result, protocol, player info, refresh token and idp id go to the callback. A failed response
 * short-circuits with nulls for the last three.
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
import com.galvivo.protocol.authv4.CustomAuthSignInIdp
import com.galvivo.standalone.HiveLifecycle
import kotlinx.coroutines.CoroutineScope
import org.json.JSONArray
import org.json.JSONObject

internal class AuthV4NetworkCustomAuthSignInIdpClosure(
    private val authKey: String,
    private val player: String?,
    private val callback: (ResultAPI, CustomAuthSignInIdp, AuthV4.PlayerInfo?, String?, String?) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val protocol = Protocol<CustomAuthSignInIdp>(CustomAuthSignInIdpFactory)

        // Left unassigned here; it is set from the response inside the request block before any
        // read, and each later branch may overwrite it.
        var internalResultAPI: ResultAPI?
        var internalProtocol: CustomAuthSignInIdp
        var internalPlayerInfo: AuthV4.PlayerInfo? = null
        var internalIdpId: String? = null
        var internalHiveRefreshToken: String? = null
        val did = HiveLifecycle.did
        val agreedDataValue = Property.INSTANCE.getValue("authv4.agreement_agreed_data")
        // Blank or unparsable stored agreement data becomes null, and a parse error is only
        // logged; step 57 then sends JSONObject.NULL instead of omitting the key.
        val agreedData = try {
            if (!agreedDataValue.isNullOrBlank()) JSONArray(agreedDataValue) else null
        } catch (ex: Exception) {
            null.also { LoggerImpl.w(AuthV4.TAG, "agreed data parse exception: $ex") }
        }

        // make PKCE
        val codeVerifier = Crypto.generateCodeVerifier()
        // Only the challenge leaves the device in this request; the verifier stays in this frame
        // until the token exchange at step 124, which needs the same value.
        val codeChallenge = Crypto.generateCodeChallenge(codeVerifier)

        // A failure while setting parameters is only logged, so the request is still sent with
        // whatever parameters were set before the exception.
        try {
            protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            protocol.setParam(HiveKeys.KEY_did, did)
            protocol.setParam(HiveKeys.KEY_sdk_version, Configuration.sdkVersion)
            protocol.setParam(HiveKeys.KEY_os_version, Android.getOSVersion())
            protocol.setParam(HiveKeys.KEY_os_api_level, Android.getOSVersionCode())
            protocol.setParam(HiveKeys.KEY_os, Platform.platform)
            protocol.setParam(HiveKeys.KEY_device_model, Android.deviceModel)
            protocol.setParam(HiveKeys.KEY_country, Android.getCountry())
            protocol.setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
            protocol.setParam(HiveKeys.KEY_custom_auth_key, authKey)
            protocol.setParam(HiveKeys.KEY_agreement, agreedData ?: JSONObject.NULL)
            protocol.setParam(HiveKeys.KEY_player, player)
            protocol.setParam(HiveKeys.KEY_client_id, Configuration.primaryClientId)
            protocol.setParam(HiveKeys.KEY_code_challenge, codeChallenge)
            // The method label must match how generateCodeChallenge derived the challenge, or the
            // server cannot verify the verifier later.
            protocol.setParam(HiveKeys.KEY_code_challenge_method, "S256")
        } catch (ex: Exception) {
            LoggerImpl.w("[AuthV4Network] customAuthSignIn Exception: $ex")
        }

        // region custom auth sign-in request & response
        //
        protocol.request().also {
            internalProtocol = it
            internalResultAPI = AuthV4Network.toResultAPI(it.response)

            // response failed
            if (!internalProtocol.response.isSuccess) {
                // Early exit: the callback gets the failed result with null player info, refresh
                // token and idp id, and the return keeps the final callback from firing a second
                // time.
                callback.invoke(internalResultAPI!!, internalProtocol, null, null, null)
                return
            }

            // Any exception from here through the token step ends in the catch below, which
            // replaces the result with an invalid-response error and clears the player info.
            try {
                // get player id
                internalPlayerInfo = AuthV4.PlayerInfo().also {
                    // A missing data object throws the given message; getLong and getString also
                    // throw when the key is absent, and both paths reach the same catch.
                    it.playerId = internalProtocol.response.data?.getLong("player_id") ?: throw Exception("player id is empty")
                    it.playerToken = internalProtocol.response.header["Authorization"] ?:  throw Exception("player token is empty")
                    it.did = HiveLifecycle.did ?: ""
                    val providerUserId: String = internalProtocol.response.data?.getString("idp_user_id") ?: throw Exception("invalid provider user id.")
                    val idpId: String = internalProtocol.response.data?.getString("idp_id") ?: throw Exception("invalid provider type.")
                    internalIdpId = idpId
                    val providerType = AuthV4.ProviderType.getProviderType(idpId)
                    // set provider info
                    if(providerType != null)
                        // A recognised idp id is stored under its enum in providerInfoData; any
                        // other id goes into customProviderInfoData under its raw string, so each
                        // id lands in only one of the two maps.
                        it.providerInfoData[providerType] = AuthV4.ProviderInfo(providerType, providerUserId)
                    else
                        it.customProviderInfoData[idpId] = AuthV4.ProviderInfo(idpId, providerUserId)

                    // set linked provider info list
                    internalProtocol.response.list?.also { listJSON ->
                        val count = listJSON.length()
                        for (i in 0 until count) {
                            // The try wraps each list entry, so a malformed entry is logged and
                            // skipped while later entries are still read.
                            try {
                                val providerInfoJSON = listJSON.getJSONObject(i)
                                val linkProviderUserId = providerInfoJSON.getString("idp_user_id")
                                val linkIdpId = providerInfoJSON.getString("idp_id")
                                val linkProviderType = AuthV4.ProviderType.getProviderType(linkIdpId)
                                if(linkProviderType == AuthV4.ProviderType.GUEST
                                    || linkProviderType == AuthV4.ProviderType.AUTO)
                                {
                                    // guest and auto providers are skipped
                                    continue
                                }
                                // Entries whose user id is blank or exactly "-1" add nothing. For
                                // example, {"idp_id":"X","idp_user_id":"-1"} is ignored.
                                if(linkProviderUserId.isNotBlank() && linkProviderUserId != "-1") {
                                    // An unrecognised type with a blank idp id is dropped rather
                                    // than stored under an empty key.
                                    if(linkProviderType != null)
                                        it.providerInfoData[linkProviderType] = AuthV4.ProviderInfo(linkProviderType, linkProviderUserId)
                                    else if(linkIdpId.isNotBlank()){
                                        it.customProviderInfoData[linkIdpId] = AuthV4.ProviderInfo(linkIdpId, linkProviderUserId)
                                    }
                                }
                            } catch (ex: Exception) {
                                LoggerImpl.w("invalid provider info. : ${listJSON.toString(4)}")
                            }
                        }
                    }
                }

                val authCode = internalProtocol.response.authorizationCode
                // The sign-in already succeeded at this point; a token failure still discards the
                // player info built above.
                AuthV4Network.oauthToken(authCode, codeVerifier).also {
                    val oauthTokenResultAPI = AuthV4Network.toResultAPI(it)
                    if (oauthTokenResultAPI.isSuccess) {
                        internalPlayerInfo!!.accessToken = it.accessToken
                        internalHiveRefreshToken = it.refreshToken
                    } else {
                        LoggerImpl.w("[AuthV4Network] signInIdp - oauth/token failed: $internalResultAPI")
                        // The token result replaces the sign-in result and the refresh token stays
                        // null. internalIdpId keeps its value and is still passed to the callback.
                        internalResultAPI = oauthTokenResultAPI
                        internalPlayerInfo = null
                    }
                }
            }
            catch (ex: Exception) {
                val message = "ResponseCustomAuthSignIn Exception: $ex\n$internalProtocol"
                LoggerImpl.w(message)
                internalPlayerInfo = null
                // internalIdpId may already be set when the exception happens, so the callback can
                // receive an idp id together with this error and a null player info.
                internalResultAPI = ResultAPI(
                    -8,
                    ResultAPI.Code.AuthV4InvalidResponseData,
                    "invalid player data. $message"
                )
            }
        }

        // callback result
        callback.invoke(
            internalResultAPI!!,
            internalProtocol,
            internalPlayerInfo,
            internalHiveRefreshToken,
            internalIdpId
        )
        //
        // endregion custom auth sign-in request & response
    }
}
