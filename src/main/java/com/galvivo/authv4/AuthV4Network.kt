/*
 * Builds, sends and interprets the requests of the login flow: account linking, sign-in and
 * sign-out, identity-provider lookups, profile upload and provisioning (agreement, maintenance,
 * integration, metadata). Every request method fills a Protocol with app, device, OS and language
 * parameters. When a player is involved it also adds the player id, the Authorization header and
 * the OAuth token. It then either calls request with a handler object that carries the caller's
 * callback, or calls request directly inside a suspend function and returns the typed response
 * paired with a ResultAPI. The private toResultAPI turns each numeric server code into a ResultAPI
 * code and status, grouped by the code's thousands digit. Provision replies are scanned for
 * maintenance entries through getMaintenanceInfoList, and the integration and metadata calls cache
 * their last good data in Property so offline mode can reuse it.
 */
package com.galvivo.authv4

import android.util.Base64
import com.galvivo.AuthV4.AuthV4MaintenanceActionType
import com.galvivo.AuthV4.AuthV4MaintenanceExtraButton
import com.galvivo.AuthV4.AuthV4MaintenanceInfo
import com.galvivo.AuthV4.AuthV4MaintenanceListener
import com.galvivo.AuthV4.PlayerInfo
import com.galvivo.AuthV4.ProfileInfo
import com.galvivo.AuthV4.ProviderInfo
import com.galvivo.AuthV4.ProviderType
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.analytics.AnalyticsReferrerSender
import com.galvivo.auth.MaintenanceDialog
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.configuration.ModuleChecker
import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.Platform
import com.galvivo.core.Result
import com.galvivo.core.put
import com.galvivo.core.putCI
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.authv4.AuthV4
import com.galvivo.protocol.authv4.Blacklist
import com.galvivo.protocol.authv4.Connect
import com.galvivo.protocol.authv4.CustomAuthConnect
import com.galvivo.protocol.authv4.CustomAuthSignInIdp
import com.galvivo.protocol.authv4.Disconnect
import com.galvivo.protocol.authv4.GetIdpUid
import com.galvivo.protocol.authv4.GetPolicy
import com.galvivo.protocol.authv4.Idp
import com.galvivo.protocol.authv4.PlayerDelete
import com.galvivo.protocol.authv4.SelectIdp
import com.galvivo.protocol.authv4.SignIn
import com.galvivo.protocol.authv4.SignInIdp
import com.galvivo.protocol.authv4.SignInPlayer
import com.galvivo.protocol.authv4.SignOut
import com.galvivo.protocol.membership.Membership
import com.galvivo.protocol.profileapi.Upload
import com.galvivo.protocol.profileapi.UploadFile
import com.galvivo.protocol.provision.AddDownload
import com.galvivo.protocol.provision.AddSetInfo
import com.galvivo.protocol.provision.AgreementDetermineBasePlayer
import com.galvivo.protocol.provision.GetAgreement
import com.galvivo.protocol.provision.GetBlockedCountry
import com.galvivo.protocol.provision.GetMaintenance
import com.galvivo.protocol.provision.Integration
import com.galvivo.protocol.provision.MetadataInitInteraction
import com.galvivo.protocol.provision.NoticePopupSettleBill
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.util.TimeZone
import java.util.concurrent.CountDownLatch

/**
 * Holds almost no state: only the settle-bill flags and the latch holder below. Every method reads
 * configuration and device values at the moment it is called, so a configuration change affects
 * the next request built, not requests already sent.
 */
internal object AuthV4Network {
    // notice types 1..4; set to true once the settle-bill notice was reported successfully
    val noticePopupSettleBillReqResult = mutableMapOf(1 to false, 2 to false, 3 to false, 4 to false)
    /**
     * Shared by connect, signIn, signInIdp, customAuthSignInIdp and the callback form of
     * getMetadataInitInteraction. Each of those calls builds a fresh CoroutineScope on this
     * dispatcher, so the launched work belongs to no lifecycle, and nothing in this object ever
     * cancels it.
     */
    private val ioDispatcher = Dispatchers.IO

    /**
     * Each response family gets the same adapter, which forwards result, resultCode and resultMsg
     * to the private mapper. A given server code therefore yields the same ResultAPI whichever
     * endpoint returned it.
     */
    internal fun AuthV4.AuthV4Response.toResultAPI(): ResultAPI {
        return toResultAPI(result, resultCode, resultMsg)
    }

    internal fun com.galvivo.protocol.provision.Provision.ProvisionResponse.toResultAPI(): ResultAPI {
        return toResultAPI(result, resultCode, resultMsg)
    }

    internal fun com.galvivo.protocol.profileapi.ProfileApi.ProfileApiResponse.toResultAPI(): ResultAPI {
        return toResultAPI(result, resultCode, resultMsg)
    }

    internal fun Membership.MembershipResponse.toResultAPI(): ResultAPI {
        return toResultAPI(result, resultCode, resultMsg)
    }

    /**
     * An extension function compiles to a static method whose first parameter is the receiver. The
     * plain overloads below would then share a JVM signature with the extensions above, so each
     * overload needs its own JVM name to avoid a declaration clash.
     */
    @JvmName("resultOfAuthV4")
    internal fun toResultAPI(response: AuthV4.AuthV4Response) = response.toResultAPI()

    @JvmName("resultOfProvision")
    internal fun toResultAPI(response: com.galvivo.protocol.provision.Provision.ProvisionResponse) = response.toResultAPI()

    @JvmName("resultOfProfileApi")
    internal fun toResultAPI(response: com.galvivo.protocol.profileapi.ProfileApi.ProfileApiResponse) = response.toResultAPI()

    @JvmName("resultOfMembership")
    internal fun toResultAPI(response: Membership.MembershipResponse) = response.toResultAPI()

    /**
     * Same clash as the toResultAPI overloads: the getMaintenanceInfoList extension compiles to a
     * method taking the response and the array, so this plain wrapper is given the JVM name
     * maintenanceInfoListOf.
     */
    @JvmName("maintenanceInfoListOf")
    internal fun getMaintenanceInfoList(response: com.galvivo.protocol.provision.Provision.ProvisionResponse, maintenanceInfoJSONArray: JSONArray) =
        response.getMaintenanceInfoList(maintenanceInfoJSONArray)

    /**
     * A transport failure in coreResult takes precedence over any server code and yields status -5
     * with AuthV4NetworkError and the core message. Otherwise the server code is bucketed by
     * integer division by 1000 and then matched exactly within its bucket. For example, 2401 /
     * 1000 = 2, and 2401 in that bucket gives AuthV4InvalidParam with status -1.
     */
    private fun toResultAPI(coreResult: Result, resultCode: Int, resultMsg: String): ResultAPI {
        if (coreResult.isFailure()) {
            return ResultAPI(-5, ResultAPI.Code.AuthV4NetworkError, coreResult.message)
        }

        // The message always has the form text(code), for successes too. A server reply of "ok"
        // with code 0, for example, produces "ok(0)".
        val msg = "$resultMsg($resultCode)"

        // Kotlin integer division truncates toward zero, so any code from -999 to 999 lands in
        // bucket 0. A negative code such as -5 is not 0, so it becomes AuthV4ServerResponseError
        // with status -8. Buckets 3, 5 and everything from 10 up have no branch and fall to the
        // else case.
        val (code, status) = when (resultCode / 1000) {
            0 -> {
                // Only an exact 0 is success in this bucket; codes 1 to 999 count as server
                // errors.
                if (resultCode == 0) {
                    Pair(ResultAPI.Code.Success, 0)
                } else {
                    Pair(ResultAPI.Code.AuthV4ServerResponseError, -8)
                }
            }
            // Apart from 1002 (conflicting player, status -11) and 1006 (guest sign-out refused,
            // status -8), every 1xxx code, 1001 for example, maps to AuthV4AlreadyAuthorized with
            // a positive status of 20. That differs from the negative statuses used for errors.
            1 -> {
                when (resultCode) {
                    1002 -> Pair(ResultAPI.Code.AuthV4ConflictPlayer, -11)
                    1006 -> Pair(ResultAPI.Code.AuthV4SignOutNotAllowGuestLogout, -8)
                    else -> Pair(ResultAPI.Code.AuthV4AlreadyAuthorized, 20)
                }
            }
            // Several 2xxx codes carry status 0 but distinct codes: 2004 is plain Success, 2100 is
            // RealNameVerification and 2300 is RefundUser. Any 2xxx code not listed, 2001 for
            // example, is treated as a blacklisted user with status -12.
            2 -> {
                when (resultCode) {
                    2004 -> Pair(ResultAPI.Code.Success, 0)
                    2100 -> Pair(ResultAPI.Code.RealNameVerification, 0)
                    2300 -> Pair(ResultAPI.Code.RefundUser, 0)
                    // Both lines map to AuthV4InvalidParam, but 2400 and 2403 carry status -13
                    // while 2401, 2402, 2404 and 2405 carry status -1. Callers can tell the two
                    // groups apart only by status.
                    2400, 2403 -> Pair(ResultAPI.Code.AuthV4InvalidParam, -13)
                    2401, 2402, 2404, 2405 -> Pair(ResultAPI.Code.AuthV4InvalidParam, -1)
                    else -> Pair(ResultAPI.Code.AuthV4UserInBlacklist, -12)
                }
            }
            // Only 4002 is singled out, as an invalid certification with status -1; every other
            // 4xxx code is a generic server error.
            4 -> {
                if (resultCode == 4002) {
                    Pair(ResultAPI.Code.AuthV4InvalidCertification, -1)
                } else {
                    Pair(ResultAPI.Code.AuthV4ServerResponseError, -8)
                }
            }
            // Only 6003 maps to AuthV4ServiceShutdown. It keeps the generic status -8 and differs
            // from other 6xxx codes only by its code.
            6 -> {
                if (resultCode == 6003) {
                    Pair(ResultAPI.Code.AuthV4ServiceShutdown, -8)
                } else {
                    Pair(ResultAPI.Code.AuthV4ServerResponseError, -8)
                }
            }
            // Every code from 7000 to 7999 is treated as an invalid session with status -9, with
            // no exceptions.
            7 -> Pair(ResultAPI.Code.AuthV4InvalidSession, -9)
            // 8005 is treated as full success, status 0; any other 8xxx code is a server error.
            8 -> {
                if (resultCode == 8005) {
                    Pair(ResultAPI.Code.Success, 0)
                } else {
                    Pair(ResultAPI.Code.AuthV4ServerResponseError, -8)
                }
            }
            // 9001 is treated as full success, status 0; any other 9xxx code is a server error.
            9 -> {
                if (resultCode == 9001) {
                    Pair(ResultAPI.Code.Success, 0)
                } else {
                    Pair(ResultAPI.Code.AuthV4ServerResponseError, -8)
                }
            }
            else -> Pair(ResultAPI.Code.AuthV4ServerResponseError, -8)
        }

        // The argument order is status, then code, then message, which matches the pair unpacked
        // above.
        return ResultAPI(status, code, msg)
    }

    /**
     * setBlacklistData() decides whether the reply carries blacklist data; when it returns false
     * the result is null. An unknown blockAction falls back to EXIT, unlike maintenance entries,
     * which fall back to DONE. This form of the constructor takes no type and receives two empty
     * strings plus the customer button and link.
     */
    internal fun AuthV4.AuthV4Response.getBlacklistData(): AuthV4MaintenanceInfo? {
        return if (setBlacklistData()) {
            AuthV4MaintenanceInfo(
                blockTitle,
                blockMsg,
                blockButton,
                AuthV4MaintenanceActionType.findValue(blockAction) ?: AuthV4MaintenanceActionType.EXIT,
                blockUrl,
                remainingTime,
                "",
                "",
                blockCustomerButton,
                blockCustomerLink,
            )
        } else {
            null
        }
    }

    /**
     * When the reply has no blacklist data, the listener is called at once with a default
     * ResultAPI() and null info, no dialog is shown, and the resultApi argument is not passed on.
     * Otherwise the dialog model is built from the block data and the HTML message.
     */
    internal fun AuthV4.AuthV4Response.showBlacklistDialog(resultApi: ResultAPI, listener: AuthV4MaintenanceListener) {
        val maintenanceInfo = getBlacklistData() ?: run {
            listener.onAuthV4Maintenance(ResultAPI(), null)
            return
        }

        val maintenanceModel = AuthV4Impl.getMaintenanceModel(maintenanceInfo, blockHtmlMsg, MaintenanceDialog.MaintenanceDialogType.BLACKLIST)

        // The dialog opens in a UI activity started from the most recent activity. The closure
        // holds the listener and resultApi, so the listener is reached through the closure rather
        // than directly from this method.
        HiveUiActivity.launch(HiveActivity.getRecentActivity(), AuthV4NetworkShowBlacklistDialogClosure(maintenanceModel, maintenanceInfo, listener, resultApi))
    }

    /**
     * Entries that are not JSON objects are skipped. Each entry is parsed inside its own try, so
     * one malformed entry is logged and dropped without losing the others, and the output keeps
     * the input order. On an empty array the result is an empty list.
     */
    internal fun com.galvivo.protocol.provision.Provision.ProvisionResponse.getMaintenanceInfoList(maintenanceInfoJSONArray: JSONArray): ArrayList<AuthV4MaintenanceInfo> {
        val maintenanceInfoList = ArrayList<AuthV4MaintenanceInfo>()

        for (index in 0 until maintenanceInfoJSONArray.length()) {
            val maintenanceInfoJSON = maintenanceInfoJSONArray.optJSONObject(index) ?: continue

            try {
                // The opt getters never throw on a missing key: a missing int becomes 0 and a
                // missing string becomes "". An entry with no fields therefore still produces an
                // entry with type 0 and empty texts.
                val type = maintenanceInfoJSON.optInt("type")
                val title = maintenanceInfoJSON.optString("title")
                val msg = maintenanceInfoJSON.optString("message")
                val button = maintenanceInfoJSON.optString("button")
                // An action number that AuthV4MaintenanceActionType does not recognise falls back
                // to DONE.
                val action =
                    AuthV4MaintenanceActionType.findValue(maintenanceInfoJSON.optInt("action")) ?: AuthV4MaintenanceActionType.DONE
                val url = maintenanceInfoJSON.optString("url")
                val remainingTime = maintenanceInfoJSON.optInt("remaining_time")
                val startAt = maintenanceInfoJSON.optString("start_date")
                val endAt = maintenanceInfoJSON.optString("end_date")
                // isNull is true both when the key is absent and when it holds JSON null, so
                // button_list is treated as null in both cases.
                val buttonList = if (maintenanceInfoJSON.isNull("button_list")) null else maintenanceInfoJSON.optJSONArray("button_list")

                // A missing, null or empty button list selects the constructor without extra
                // buttons, and the entry is added before moving to the next one.
                if (buttonList == null || buttonList.length() < 1) {
                    maintenanceInfoList.add(AuthV4MaintenanceInfo(type, title, msg, button, action, url, remainingTime, startAt, endAt))
                    continue
                }

                val extraButtons = ArrayList<AuthV4MaintenanceExtraButton>()

                for (extraIndex in 0 until buttonList.length()) {
                    // getJSONObject throws when the element is not an object. The outer catch then
                    // handles that exception, so the whole maintenance entry is logged and
                    // dropped, not only that button.
                    val buttonInfo = buttonList.getJSONObject(extraIndex)
                    if (buttonInfo != null) {
                        // Extra buttons follow the same fallback rules as the main button: an
                        // unknown action becomes DONE, and a missing url or label becomes "".
                        val extraAction =
                            AuthV4MaintenanceActionType.findValue(buttonInfo.optInt("action")) ?: AuthV4MaintenanceActionType.DONE
                        val extraUrl = buttonInfo.optString("url")
                        val extraButton = buttonInfo.optString("button")

                        extraButtons.add(AuthV4MaintenanceExtraButton(extraAction, extraUrl, extraButton))
                    }
                }

                maintenanceInfoList.add(AuthV4MaintenanceInfo(type, title, msg, button, action, url, remainingTime, startAt, endAt, extraButtons))
            } catch (e: Exception) {
                LoggerImpl.w("ResponseProvisionMaintenance data exception: $e")
            }
        }

        return maintenanceInfoList
    }

    /**
     * Works both signed in and signed out. With a null playerInfo only the app and device
     * parameters are sent, with no player id, Authorization header or OAuth token.
     */
    internal fun blacklist(playerInfo: PlayerInfo?, callback: (resultAPI: ResultAPI, response: Blacklist, maintenanceInfo: AuthV4MaintenanceInfo?) -> Unit) {
        Protocol<Blacklist>().run {
            val did = HiveLifecycle.did

            // An exception while setting parameters is only logged, and the request is still sent
            // with whatever was set before the failure. The other builders in this object follow
            // the same pattern.
            try {
                setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                setParam(HiveKeys.KEY_did, did)
                setParam(HiveKeys.KEY_sdk_version, Configuration.sdkVersion)
                setParam(HiveKeys.KEY_os_version, Android.getOSVersion())
                setParam(HiveKeys.KEY_os_api_level, Android.getOSVersionCode())
                setParam(HiveKeys.KEY_os, Platform.platform)
                setParam(HiveKeys.KEY_device_model, Android.deviceModel)
                setParam(HiveKeys.KEY_country, Android.getCountry())
                setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)

                // The player id, Authorization header and OAuth token are set together, so the
                // server receives either all three or none.
                playerInfo?.let {
                    setParam(HiveKeys.KEY_player_id, it.playerId)
                    setHeader(HiveKeys.KEY_Authorization, it.playerToken)
                    setOauthToken(AuthV4Account)
                }
            } catch (e: Exception) {
                LoggerImpl.w("[AuthV4Network] blacklist Exception: $e")
            }

            request(AuthV4NetworkBlacklistClosure(callback))
        }
    }

    /**
     * Returns at once; connectAuthV4 runs on a new coroutine on the IO dispatcher and reports
     * through the callback.
     */
    internal fun connect(playerInfo: PlayerInfo, provider: AuthV4ProviderAdapter, callback: (resultAPI: ResultAPI, response: Connect, playerInfo: PlayerInfo?) -> Unit) {
        val scope = CoroutineScope(ioDispatcher)

        scope.launch { connectAuthV4(provider, playerInfo, callback) }
    }

    /**
     * Links a custom auth key to the signed-in player. Unlike most builders here it sends the
     * configured hive country rather than the device country.
     */
    internal fun customAuthConnect(
        playerInfo: PlayerInfo,
        authKey: String,
        callback: (resultAPI: ResultAPI, response: CustomAuthConnect, playerInfo: PlayerInfo?, customAuthKey: String?) -> Unit
    ) {
        Protocol(CustomAuthConnectFactory).run {
            val did = HiveLifecycle.did

            try {
                setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                setParam(HiveKeys.KEY_did, did)
                setParam(HiveKeys.KEY_sdk_version, Configuration.sdkVersion)
                setParam(HiveKeys.KEY_os_version, Android.getOSVersion())
                setParam(HiveKeys.KEY_os_api_level, Android.getOSVersionCode())
                setParam(HiveKeys.KEY_os, Platform.platform)
                setParam(HiveKeys.KEY_device_model, Android.deviceModel)
                setParam(HiveKeys.KEY_hive_country, ConfigurationImpl.hiveCountry)
                setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
                setParam(HiveKeys.KEY_player_id, playerInfo.playerId)
                setParam(HiveKeys.KEY_custom_auth_key, authKey)
                setHeader(HiveKeys.KEY_Authorization, playerInfo.playerToken)
                setOauthToken(AuthV4Account)
            } catch (e: Exception) {
                LoggerImpl.w("[AuthV4Network] customAuthConnect Exception: $e")
            }

            request(CustomAuthConnectHandler(callback))
        }
    }

    /**
     * The provider to unlink is identified by three values: its name, its user id and its app id,
     * together with the player's id and token.
     */
    internal fun disconnect(playerInfo: PlayerInfo, providerInfo: ProviderInfo, callback: (resultAPI: ResultAPI, response: Disconnect) -> Unit) {
        Protocol(AuthV4NetworkDisconnectInlinedInvokeClosure).run {
            val did = HiveLifecycle.did

            try {
                setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                setParam(HiveKeys.KEY_did, did)
                setParam(HiveKeys.KEY_sdk_version, Configuration.sdkVersion)
                setParam(HiveKeys.KEY_os_version, Android.getOSVersion())
                setParam(HiveKeys.KEY_os_api_level, Android.getOSVersionCode())
                setParam(HiveKeys.KEY_os, Platform.platform)
                setParam(HiveKeys.KEY_device_model, Android.deviceModel)
                setParam(HiveKeys.KEY_country, Android.getCountry())
                setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
                setParam(HiveKeys.KEY_idp_id, providerInfo.providerName)
                setParam(HiveKeys.KEY_idp_user_id, providerInfo.providerUserId)
                setParam(HiveKeys.KEY_player_id, playerInfo.playerId)
                setParam(HiveKeys.KEY_idp_appid, providerInfo.providerAppId)
                setHeader(HiveKeys.KEY_Authorization, playerInfo.playerToken)
                setOauthToken(AuthV4Account)
            } catch (e: Exception) {
                LoggerImpl.w("[AuthV4Network] disconnect Exception: $e")
            }

            request(AuthV4NetworkDisconnectClosure(callback))
        }
    }
    /**
     * A single shared latch slot that starts null. It is a plain var, so any assignment replaces
     * the latch held before.
     */
    object GetIdpUidCountDown {
        var loopLatch: CountDownLatch? = null
    }

    /**
     * providerUserIds is sent as one string under idp_user_id. Unlike most builders it does not
     * send os_api_level. The callback receives a map from String to Long, filled by the handler.
     */
    internal fun getIdpUid(
        playerInfo: PlayerInfo,
        providerType: ProviderType,
        providerUserIds: String,
        callback: (resultAPI: ResultAPI, response: GetIdpUid, idpMap: HashMap<String, Long>) -> Unit,
    ) {
        Protocol<GetIdpUid>().run {
            val did = HiveLifecycle.did

            try {
                setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                setParam(HiveKeys.KEY_did, did)
                setParam(HiveKeys.KEY_sdk_version, Configuration.sdkVersion)
                setParam(HiveKeys.KEY_os_version, Android.getOSVersion())
                setParam(HiveKeys.KEY_os, Platform.platform)
                setParam(HiveKeys.KEY_device_model, Android.deviceModel)
                setParam(HiveKeys.KEY_country, Android.getCountry())
                setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
                setParam(HiveKeys.KEY_player_id, playerInfo.playerId)
                setParam(HiveKeys.KEY_idp_id, providerType.value)
                setParam(HiveKeys.KEY_idp_user_id, providerUserIds)
                setHeader(HiveKeys.KEY_Authorization, playerInfo.playerToken)
                setOauthToken(AuthV4Account)
            } catch (e: Exception) {
                LoggerImpl.w("[AuthV4Network] getIdpUid Exception: $e")
            }

            request(GetIdpUidCallback(callback))
        }
    }

    /**
     * Sends only the app id, the player id and the policy type, with the player's credentials and
     * no device fields.
     */
    internal fun getPolicy(playerInfo: PlayerInfo, policyType: String, callback: (resultAPI: ResultAPI, response: GetPolicy) -> Unit) {
        Protocol(GetPolicyFactory).run {
            try {
                setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                setParam(HiveKeys.KEY_player_id, playerInfo.playerId)
                setParam(HiveKeys.KEY_policy_type, policyType)
                setHeader(HiveKeys.KEY_Authorization, playerInfo.playerToken)
                setOauthToken(AuthV4Account)
            } catch (e: Exception) {
                LoggerImpl.w("[AuthV4Network] getPolicy Exception: $e")
            }

            request(AuthV4NetworkGetPolicyClosure(callback))
        }
    }

    /**
     * Suspends on the request and returns the mapped result, the raw Idp response and the provider
     * types the server listed. The list is empty whenever the reply is not successful.
     */
    internal suspend fun idp(): Triple<ResultAPI, Idp, ArrayList<ProviderType>> {
        return Protocol(IdpFactory).run {
            val did = HiveLifecycle.did
            // The same stored agreement key is read by idp, addSetInfo, getAgreement,
            // agreementDetermineBasePlayer and integration. A blank value or one that fails to
            // parse results in JSON null being sent.
            val agreedDataStr = Property.INSTANCE.getValue("authv4.agreement_agreed_data")
            var agreementArray: JSONArray? = null

            try {
                if (!agreedDataStr.isNullOrBlank()) {
                    agreementArray = JSONArray(agreedDataStr)
                }
            } catch (e: Exception) {
                LoggerImpl.w(com.galvivo.AuthV4.TAG, "agreed data parse exception: $e")
            }

            try {
                setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                setParam(HiveKeys.KEY_did, did)
                setParam(HiveKeys.KEY_sdk_version, Configuration.sdkVersion)
                setParam(HiveKeys.KEY_os_version, Android.getOSVersion())
                setParam(HiveKeys.KEY_os_api_level, Android.getOSVersionCode())
                setParam(HiveKeys.KEY_os, Platform.platform)
                setParam(HiveKeys.KEY_device_model, Android.deviceModel)
                setParam(HiveKeys.KEY_country, Android.getCountry())
                setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
                // JSONObject.NULL keeps the agreement key in the request with a JSON null value
                // instead of leaving it out.
                setParam(HiveKeys.KEY_agreement, agreementArray ?: JSONObject.NULL)
            } catch (e: Exception) {
                LoggerImpl.w("[AuthV4Network] idp Exception: $e")
            }

            // request() is called without a handler, so the response comes back directly. The cast
            // assumes the factory produced an Idp and throws ClassCastException if it did not.
            val idp = request() as Idp
            val providerLists = ArrayList<ProviderType>()

            if (idp.response.isSuccess) {
                idp.response.data?.let {
                    // Each element must be an object with a string idp_id. An element without one
                    // throws, is caught and is logged, and the loop continues with the next
                    // element.
                    for (index in 0 until it.length()) {
                        try {
                            val idpInfo = it.getJSONObject(index)
                            val idpType = idpInfo.getString("idp_id")
                            val providerType = ProviderType.getProviderType(idpType)

                            // An idp_id that ProviderType does not recognise yields null and is
                            // skipped without logging, so the list can be shorter than the
                            // server's array.
                            if (providerType != null) {
                                providerLists.add(providerType)
                            }
                        } catch (e: Exception) {
                            LoggerImpl.w("invalid provider info. : $it")
                        }
                    }
                }
            }

            Triple(idp.response.toResultAPI(), idp, providerLists)
        }
    }

    /**
     * Resolves a conflict between accounts. The top-level player_id is the signed-in player, and
     * the nested player object pairs the conflicting player's id with the same provider name and
     * user id.
     */
    internal fun selectIdp(playerInfo: PlayerInfo, conflictPlayer: PlayerInfo, providerInfo: ProviderInfo, callback: (resultAPI: ResultAPI, response: SelectIdp, playerInfo: PlayerInfo) -> Unit) {
        Protocol(SelectIdpFactory).run {
            val did = HiveLifecycle.did

            try {
                setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                setParam(HiveKeys.KEY_did, did)
                setParam(HiveKeys.KEY_sdk_version, Configuration.sdkVersion)
                setParam(HiveKeys.KEY_os_version, Android.getOSVersion())
                setParam(HiveKeys.KEY_os_api_level, Android.getOSVersionCode())
                setParam(HiveKeys.KEY_os, Platform.platform)
                setParam(HiveKeys.KEY_device_model, Android.deviceModel)
                setParam(HiveKeys.KEY_country, Android.getCountry())
                setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
                setParam(HiveKeys.KEY_idp_id, providerInfo.providerName)
                setParam(HiveKeys.KEY_idp_user_id, providerInfo.providerUserId)
                setParam(HiveKeys.KEY_player_id, playerInfo.playerId)
                setParam(HiveKeys.KEY_player, JSONObject().also {
                    it.put(HiveKeys.KEY_player_id, conflictPlayer.playerId)
                    it.put(HiveKeys.KEY_idp_id, providerInfo.providerName)
                    it.put(HiveKeys.KEY_idp_user_id, providerInfo.providerUserId)
                })
                setHeader(HiveKeys.KEY_Authorization, playerInfo.playerToken)
                setOauthToken(AuthV4Account)
            } catch (e: Exception) {
                LoggerImpl.w("[AuthV4Network] selectIdp Exception: $e")
            }

            // The handler receives the original playerInfo along with the callback.
            request(AuthV4NetworkSelectIdpClosure(callback, playerInfo))
        }
    }

    /**
     * recaptchaToken may be null. The whole sign-in runs in the closure on a new IO coroutine, and
     * this method returns at once.
     */
    internal fun signIn(recaptchaToken: String?, callback: (resultAPI: ResultAPI, response: SignIn, playerInfo: PlayerInfo?, authToken: String?) -> Unit) {
        val scope = CoroutineScope(ioDispatcher)

        scope.launch(block = AuthV4NetworkSignInClosure(recaptchaToken, callback))
    }

    /**
     * player is passed to the closure as a string. The request runs on a new IO coroutine, and
     * this method returns at once.
     */
    internal fun signInIdp(provider: AuthV4ProviderAdapter, player: String, callback: (resultAPI: ResultAPI, response: SignInIdp, playerInfo: PlayerInfo?, authToken: String?) -> Unit) {
        val scope = CoroutineScope(ioDispatcher)

        scope.launch(block = AuthV4NetworkSignInIdpClosure(provider, player, callback))
    }

    /**
     * Launches the custom-auth sign-in closure on a new IO coroutine and returns without waiting.
     */
    internal fun customAuthSignInIdp(authKey: String, player: String, callback: (resultAPI: ResultAPI, response: CustomAuthSignInIdp, playerInfo: PlayerInfo?, refreshToken: String?, idpId: String?) -> Unit) {
        CoroutineScope(ioDispatcher).launch(block = AuthV4NetworkCustomAuthSignInIdpClosure(authKey, player, callback))
    }

    /**
     * Reads the stored player before building anything. A missing player or an empty token is
     * reported to the callback at once with status -9 and a null response, and no request is sent.
     */
    internal fun signOut(callback: (ResultAPI, SignOut?) -> Unit) {
        Protocol<SignOut>().run {
            val did = HiveLifecycle.did
            val playerInfo = AuthV4Account.readPlayerInfo()

            if (playerInfo == null) {
                LoggerImpl.d("[AuthV4Network] signOut, playerInfo is null")
                callback(ResultAPI(-9, ResultAPI.Code.AuthV4InvalidSession, "playerInfo is null"), null)
                // Because run is inline, this return leaves signOut itself, not just the lambda,
                // so request below is never reached.
                return
            }

            if (playerInfo.playerToken.isEmpty()) {
                LoggerImpl.d("[AuthV4Network] signOut, playerToken is empty")
                callback(ResultAPI(-9, ResultAPI.Code.AuthV4InvalidSession, "playerToken is empty"), null)
                return
            }

            try {
                setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                setParam(HiveKeys.KEY_did, did)
                setParam(HiveKeys.KEY_player_id, playerInfo.playerId)
                setHeader(HiveKeys.KEY_Authorization, playerInfo.playerToken)
                setOauthToken(AuthV4Account)
            } catch (e: Exception) {
                LoggerImpl.w("[AuthV4Network] signOut Exception: $e")
            }

            request(AuthV4NetworkSignOutClosure(callback))
        }
    }

    /**
     * Checks by provider: sends the provider's idp type value and user id, with no custom auth
     * key.
     */
    internal fun isGamerId(provider: AuthV4ProviderAdapter, callback: (resultAPI: ResultAPI, bool: Boolean, idpUserId: String, signature: String) -> Unit) {
        isGamerId(provider.idpType.value, provider.userId, null, callback)
    }

    /**
     * Checks by custom auth key only; the idp id and user id are left out.
     */
    internal fun isGamerId(authKey: String, callback: (resultAPI: ResultAPI, bool: Boolean, idpUserId: String, signature: String) -> Unit) {
        isGamerId(null, null, authKey, callback)
    }

    /**
     * Each optional value is added only when it is non-blank, so a blank value is left out of the
     * request entirely rather than sent empty. Only the app id and hive country are always
     * present.
     */
    private fun isGamerId(
        idpId: String?,
        idpUserId: String?,
        authKey: String?,
        callback: (resultAPI: ResultAPI, bool: Boolean, idpUserId: String, signature: String) -> Unit,
    ) {
        Protocol(IsGamerIdFactory).run {
            try {
                setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                setParam(HiveKeys.KEY_hive_country, ConfigurationImpl.hiveCountry)

                if (!idpId.isNullOrBlank()) {
                    setParam(HiveKeys.KEY_idp_id, idpId)
                }

                if (!idpUserId.isNullOrBlank()) {
                    setParam(HiveKeys.KEY_idp_user_id, idpUserId)
                }

                if (!authKey.isNullOrBlank()) {
                    setParam(HiveKeys.KEY_custom_auth_key, authKey)
                }
            } catch (e: Exception) {
                LoggerImpl.w("[AuthV4Network] isGamerId Exception: $e")
            }

            request(AuthV4NetworkIsGamerIdClosure(callback))
        }
    }

    /**
     * Exchanges a provider authorization code for tokens. It sends no player credentials, and
     * redirectUri may be null and is passed to setParam as is. The language goes under
     * KEY_gameLanguage, a different constant from the KEY_game_language used by most builders.
     */
    fun getAuthIdpToken(idpType: ProviderType, code: String, redirectUri: String?, callback: (resultAPI: ResultAPI, appleCode: String, idToken: String) -> Unit) {
        Protocol(AuthV4NetworkGetAuthIdpTokenInlinedInvokeClosure).run {
            try {
                setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                setParam(HiveKeys.KEY_did, HiveLifecycle.did)
                setParam(HiveKeys.KEY_sdk_version, Configuration.sdkVersion)
                setParam(HiveKeys.KEY_os_version, Android.getOSVersion())
                setParam(HiveKeys.KEY_os, Platform.platform)
                setParam(HiveKeys.KEY_country, Android.getCountry())
                setParam(HiveKeys.KEY_gameLanguage, ConfigurationImpl.hiveLanguage)
                setParam(HiveKeys.KEY_idp_code, code)
                setParam(HiveKeys.KEY_idp_id, idpType.value)
                setParam(HiveKeys.KEY_redirect_uri, redirectUri)
            } catch (e: Exception) {
                LoggerImpl.w("[AuthV4Network] getAuthIdpToken Exception: $e")
            }

            request(AuthV4NetworkGetAuthIdpTokenClosure(callback))
        }
    }

    /**
     * Sends the provider user id, the provider token and the player string without any
     * Authorization header. The callback receives the player id, the provider name and user id,
     * and the player info.
     */
    internal fun getAuthIdp(idpType: ProviderType, userId: String, token: String, player: String, callback: (resultAPI: ResultAPI, playerId: Long, providerName: String, providerUserId: String, playerInfo: PlayerInfo?) -> Unit) {
        Protocol(AuthV4NetworkGetAuthIdpInlinedInvokeClosure).run {
            try {
                setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                setParam(HiveKeys.KEY_did, HiveLifecycle.did)
                setParam(HiveKeys.KEY_sdk_version, Configuration.sdkVersion)
                setParam(HiveKeys.KEY_os_version, Android.getOSVersion())
                setParam(HiveKeys.KEY_os, Platform.platform)
                setParam(HiveKeys.KEY_country, Android.getCountry())
                setParam(HiveKeys.KEY_gameLanguage, ConfigurationImpl.hiveLanguage)
                setParam(HiveKeys.KEY_idp_user_id, userId)
                // The idp_id sent here is always the SIGNIN_APPLE value.
                setParam(HiveKeys.KEY_idp_id, ProviderType.SIGNIN_APPLE.value)
                setParam(HiveKeys.KEY_idp_token, token)
                setParam(HiveKeys.KEY_player, player)
            } catch (e: Exception) {
                LoggerImpl.w("[AuthV4Network] getAuthIdp Exception: $e")
            }

            request(AuthV4NetworkGetAuthIdpClosure(callback))
        }
    }

    /**
     * Only builds a JSON body for a web view and sends nothing. The os field is the literal "A"
     * here, not Platform.platform.
     */
    internal fun getGamerIdWebViewPostData(idpUserId: String, signature: String): JSONObject {
        val postData = JSONObject().putCI()
        val did = HiveLifecycle.did

        postData.put(HiveKeys.KEY_appid, ConfigurationImpl.appId)
        postData.put(HiveKeys.KEY_did, did)
        postData.put(HiveKeys.KEY_sdk_version, Configuration.sdkVersion)
        postData.put(HiveKeys.KEY_os_version, Android.getOSVersion())
        postData.put(HiveKeys.KEY_os, "A")
        postData.put(HiveKeys.KEY_device_model, Android.deviceModel)
        postData.put(HiveKeys.KEY_hive_country, ConfigurationImpl.hiveCountry)
        postData.put(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)

        // idp_user_id is included only when non-blank, but the signature is always put, even when
        // it is blank.
        if (idpUserId.isNotBlank()) {
            postData.put(HiveKeys.KEY_idp_user_id, idpUserId)
        }

        postData.put(HiveKeys.KEY_signature, signature)

        return postData
    }

    /**
     * Launches the player sign-in closure on a new coroutine on Dispatchers.IO and returns at
     * once.
     */
    internal fun signInPlayer(playerInfo: PlayerInfo, callback: (resultAPI: ResultAPI, response: SignInPlayer, playerInfo: PlayerInfo?, refreshToken: String?) -> Unit) {
        val scope = CoroutineScope(Dispatchers.IO)

        scope.launch(block = AuthV4NetworkSignInPlayerClosure(playerInfo, callback))
    }

    /**
     * Unlike the other builders, the parameter setup is not wrapped in a try. An exception there
     * propagates to the caller, and neither the request nor the callback happens. The app id comes
     * from Configuration.appId rather than ConfigurationImpl.appId.
     */
    internal fun playerDelete(playerInfo: PlayerInfo, callback: (resultAPI: ResultAPI, response: PlayerDelete?) -> Unit) {
        Protocol(PlayerDeleteFactory).run {
            setParam(HiveKeys.KEY_appid, Configuration.appId)
            setParam(HiveKeys.KEY_did, HiveLifecycle.did)
            setParam(HiveKeys.KEY_player_id, playerInfo.playerId)
            setHeader(HiveKeys.KEY_Authorization, playerInfo.playerToken)
            setOauthToken(AuthV4Account)

            request(AuthV4NetworkPlayerDeleteClosure(callback))
        }
    }

    /**
     * Trades an authorization code and its code_verifier for tokens using the authorization_code
     * grant. The client id is read before the protocol is built. There is no try here either, so
     * errors while setting parameters propagate to the caller.
     */
    internal suspend fun oauthToken(code: String, verifier: String): com.galvivo.protocol.authv4.OauthToken.OauthTokenResponse {
        val did = HiveLifecycle.did
        val clientId = Configuration.primaryClientId

        return Protocol(OauthTokenFactory).run {
            // Automatic OAuth token refresh is switched off for this request, which carries no
            // player token and no OAuth token.
            setAutoRefreshOauthToken(false)
            setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            setParam(HiveKeys.KEY_grant_type, "authorization_code")
            setParam(HiveKeys.KEY_idp_code, code)
            setParam(HiveKeys.KEY_code_verifier, verifier)
            setParam(HiveKeys.KEY_did, did)
            setParam(HiveKeys.KEY_client_id, clientId)

            val oauthToken = request() as com.galvivo.protocol.authv4.OauthToken
            oauthToken.response
        }
    }

    /**
     * Groups the profile endpoints. They use the same parameter pattern as the calls above and
     * report through handler objects.
     */
    object ProfileApi {
        /**
         * Copies the ids into a JSON array in list order and sends it as player_id, with no did
         * and no player credentials. An empty list sends an empty array.
         */
        internal fun getPlayer(playerIdList: ArrayList<Long>, callback: (resultAPI: ResultAPI, profileList: ArrayList<ProfileInfo>?) -> Unit) {
            Protocol(AuthV4NetworkProfileApiGetPlayerInlinedInvokeClosure).run {
                val jsonArray = JSONArray()

                try {
                    playerIdList.iterator().forEach {
                        jsonArray.put(it)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                    setParam(HiveKeys.KEY_country, Android.getCountry())
                    setParam(HiveKeys.KEY_player_id, jsonArray)
                } catch (e: Exception) {
                    LoggerImpl.w("[ProfileNetwork] getPlayer Exception: $e")
                }

                request(AuthV4NetworkProfileApiGetPlayerClosure(callback))
            }
        }

        /**
         * Sends the profile image as a URL, with the profile name and the provider name under
         * idp_id.
         */
        internal fun upload(playerInfo: PlayerInfo, providerName: String, profileImageUrl: String, profileName: String, callback: (resultAPI: ResultAPI, response: Upload) -> Unit) {
            Protocol(AuthV4NetworkProfileApiUploadInlinedInvokeClosure).run {
                val did = HiveLifecycle.did

                try {
                    setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                    setParam(HiveKeys.KEY_did, did)
                    setParam(HiveKeys.KEY_sdk_version, Configuration.sdkVersion)
                    setParam(HiveKeys.KEY_os_version, Android.getOSVersion())
                    setParam(HiveKeys.KEY_os_api_level, Android.getOSVersionCode())
                    setParam(HiveKeys.KEY_os, Platform.platform)
                    setParam(HiveKeys.KEY_device_model, Android.deviceModel)
                    setParam(HiveKeys.KEY_country, Android.getCountry())
                    setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
                    setParam(HiveKeys.KEY_player_id, playerInfo.playerId)
                    setParam(HiveKeys.KEY_idp_id, providerName)
                    setParam(HiveKeys.KEY_profile_img, profileImageUrl)
                    setParam(HiveKeys.KEY_profile_name, profileName)
                    setHeader(HiveKeys.KEY_Authorization, playerInfo.playerToken)
                    setOauthToken(AuthV4Account)
                } catch (e: Exception) {
                    LoggerImpl.w("[ProfileNetwork] upload Exception: $e")
                }

                request(AuthV4NetworkProfileApiUploadClosure(callback))
            }
        }

        /**
         * Sends the image bytes inline under image_data instead of a URL.
         */
        internal fun uploadFile(
            playerInfo: PlayerInfo,
            providerName: String,
            profileImageData: ByteArray,
            profileName: String,
            callback: (resultAPI: ResultAPI, response: UploadFile) -> Unit,
        ) {
            Protocol(AuthV4NetworkProfileApiUploadFileInlinedInvokeClosure).run {
                val did = HiveLifecycle.did
                // Android Base64 wraps its output into lines of 76 characters by default, and the
                // CRLF flag makes those line breaks \r\n. A 100-byte image, for example, encodes
                // to 136 characters split over two lines.
                val imageData = Base64.encodeToString(profileImageData, Base64.CRLF)

                try {
                    setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                    setParam(HiveKeys.KEY_did, did)
                    setParam(HiveKeys.KEY_sdk_version, Configuration.sdkVersion)
                    setParam(HiveKeys.KEY_os_version, Android.getOSVersion())
                    setParam(HiveKeys.KEY_os_api_level, Android.getOSVersionCode())
                    setParam(HiveKeys.KEY_os, Platform.platform)
                    setParam(HiveKeys.KEY_device_model, Android.deviceModel)
                    setParam(HiveKeys.KEY_country, Android.getCountry())
                    setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
                    setParam(HiveKeys.KEY_player_id, playerInfo.playerId)
                    setParam(HiveKeys.KEY_idp_id, providerName)
                    setParam(HiveKeys.KEY_image_data, imageData)
                    setParam(HiveKeys.KEY_profile_name, profileName)
                    setHeader(HiveKeys.KEY_Authorization, playerInfo.playerToken)
                    setOauthToken(AuthV4Account)
                } catch (e: Exception) {
                    LoggerImpl.w("[ProfileNetwork] uploadFile Exception: $e")
                }

                request(AuthV4NetworkProfileApiUploadFileClosure(callback))
            }
        }
    }

    /**
     * Groups the provisioning endpoints. Most of them are suspend functions that return the mapped
     * result together with the raw response.
     */
    object Provision {
        /**
         * Uses apply rather than run, so it returns a configured Protocol that has not been sent;
         * the caller must call request on it. The app version is sent as both app_version and
         * app_version_display.
         */
        internal fun addDownload(): Protocol<AddDownload> {
            return Protocol<AddDownload>(AuthV4NetworkProvisionAddDownloadInlinedInvokeClosure).apply {
                val did = HiveLifecycle.did
                val referrer = AnalyticsReferrerSender.getReferrer()

                try {
                    setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                    setParam(HiveKeys.KEY_did, did)
                    setParam(HiveKeys.KEY_app_version, Android.appVersion)
                    setParam(HiveKeys.KEY_app_version_display, Android.appVersion)
                    setParam(HiveKeys.KEY_os, Platform.platform)
                    setParam(HiveKeys.KEY_os_version, Android.getOSVersion())
                    setParam(HiveKeys.KEY_os_api_level, Android.getOSVersionCode())
                    setParam(HiveKeys.KEY_device_model, Android.deviceModel)
                    setParam(HiveKeys.KEY_country, Android.getCountry())
                    setParam(HiveKeys.KEY_language, Android.getLanguage())
                    setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
                    setParam(HiveKeys.KEY_referrer, referrer)
                    // module_version carries the SDK version, interface version, build time and
                    // track. ModuleChecker then adds its module information to the same object
                    // before it is sent.
                    setParam(
                        HiveKeys.KEY_module_version,
                        JSONObject().apply {
                            put(HiveKeys.KEY_hivev4, Configuration.sdkVersion)
                            put(HiveKeys.KEY_interface_version, Configuration.interfaceVersion)
                            put(HiveKeys.KEY_build_time, Configuration.sdkBuildTime)
                            put(HiveKeys.KEY_track, Configuration.trackVersion)
                        }
                            .also {
                                ModuleChecker.includeJsonDataHiveModuleVersionInfo(it)
                            },
                    )
                    setParam(HiveKeys.KEY_hive_certification_key, ConfigurationImpl.hiveCertificationKey)
                } catch (e: Exception) {
                    LoggerImpl.w("[AuthV4Network] addDownload Exception: $e")
                }
            }
        }

        /**
         * device and download are sent explicitly as JSON null. Only the mapped result is
         * returned; the response object itself is not.
         */
        internal suspend fun addSetInfo(playerInfo: PlayerInfo): ResultAPI {
            return Protocol(AuthV4NetworkProvisionAddSetInfoInlinedInvokeClosure).run {
                val did = HiveLifecycle.did

                val agreedDataStr = Property.INSTANCE.getValue("authv4.agreement_agreed_data")
                var agreementArray: JSONArray? = null

                try {
                    if (!agreedDataStr.isNullOrBlank()) {
                        agreementArray = JSONArray(agreedDataStr)
                    }
                } catch (e: Exception) {
                    LoggerImpl.w("agreed data parse exception: $e")
                }

                try {
                    setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                    setParam(HiveKeys.KEY_did, did)
                    setParam(HiveKeys.KEY_player_id, playerInfo.playerId)
                    // Both keys stay in the request as JSON null rather than being left out.
                    setParam(HiveKeys.KEY_device, JSONObject.NULL)
                    setParam(HiveKeys.KEY_download, JSONObject.NULL)
                    setParam(HiveKeys.KEY_agreement, agreementArray ?: JSONObject.NULL)
                    setParam(HiveKeys.KEY_hive_certification_key, ConfigurationImpl.hiveCertificationKey)
                    setParam(HiveKeys.KEY_hive_theme, Configuration.hiveTheme.lowerCaseValue)
                } catch (e: Exception) {
                    LoggerImpl.w("[AuthV4Network] addSetInfo Exception: $e")
                }

                val addSetInfo = request() as AddSetInfo
                addSetInfo.response.toResultAPI()
            }
        }

        /**
         * The maintenance list is parsed only when the mapped result is a success; otherwise the
         * list is empty. is_exist_mdn is computed from internalGetMobileDeviceNumber, while the
         * mdn value sent comes from getMobileDeviceNumber.
         */
        internal suspend fun getAgreement(): Triple<ResultAPI, GetAgreement, ArrayList<AuthV4MaintenanceInfo>> {
            return Protocol(AuthV4NetworkProvisionGetAgreementInlinedInvokeClosure).run {
                val did = HiveLifecycle.did
                val agreedDataStr = Property.INSTANCE.getValue("authv4.agreement_agreed_data")
                var agreementArray: JSONArray? = null

                try {
                    if (!agreedDataStr.isNullOrBlank()) {
                        agreementArray = JSONArray(agreedDataStr)
                    }
                } catch (e: Exception) {
                    LoggerImpl.w("[AuthV4Network] getAgreement agreed data parse exception: $e")
                }

                try {
                    setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                    setParam(HiveKeys.KEY_did, did)
                    setParam(HiveKeys.KEY_is_exist_mdn, !Android.internalGetMobileDeviceNumber().isNullOrBlank())
                    setParam(HiveKeys.KEY_mdn, Android.getMobileDeviceNumber())
                    setParam(HiveKeys.KEY_agreement, agreementArray ?: JSONObject.NULL)
                    setParam(HiveKeys.KEY_hive_certification_key, ConfigurationImpl.hiveCertificationKey)
                    setParam(HiveKeys.KEY_hive_theme, Configuration.hiveTheme.lowerCaseValue)
                } catch (e: Exception) {
                    LoggerImpl.w("[AuthV4Network] getAgreement Exception: $e")
                }

                val getAgreement = request() as GetAgreement
                var resultApi = getAgreement.response.toResultAPI()
                var maintenanceInfoList = ArrayList<AuthV4MaintenanceInfo>()

                if (resultApi.isSuccess) {
                    // getMaintenanceInfoList already catches errors per entry, so this catch
                    // covers failures outside that loop. Such a failure turns a success into
                    // status -8 with AuthV4InvalidResponseData, while the response is still
                    // returned.
                    try {
                        getAgreement.response.maintenanceInfoJsonArray?.let {
                            maintenanceInfoList = getAgreement.response.getMaintenanceInfoList(it)
                        }
                    } catch (e: Exception) {
                        val errorMsg = "[AuthV4Network] getAgreement response Exception: $e, \n${getAgreement.response}"
                        LoggerImpl.wL(errorMsg)
                        LoggerImpl.wR("[AuthV4Network] getAgreement response Exception: $e")
                        resultApi = ResultAPI(-8, ResultAPI.Code.AuthV4InvalidResponseData, "invalid GetAgreement data: $errorMsg")
                    }
                }

                Triple(resultApi, getAgreement, maintenanceInfoList)
            }
        }

        /**
         * Sends the stored agreement along with the player credentials. Unlike the other provision
         * calls, the reply is not scanned for maintenance entries.
         */
        internal suspend fun agreementDetermineBasePlayer(playerInfo: PlayerInfo): Pair<ResultAPI, AgreementDetermineBasePlayer> {
            return Protocol(AuthV4NetworkProvisionAgreementDetermineBasePlayerInlinedInvokeClosure).run {
                val did = HiveLifecycle.did
                val agreedDataStr = Property.INSTANCE.getValue("authv4.agreement_agreed_data")
                var agreementArray: JSONArray? = null

                try {
                    if (!agreedDataStr.isNullOrBlank()) {
                        agreementArray = JSONArray(agreedDataStr)
                    }
                } catch (e: Exception) {
                    LoggerImpl.w("[AuthV4Network] agreementDetermineBasePlayer agreed data parse exception: $e")
                }

                try {
                    setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                    setParam(HiveKeys.KEY_did, did)
                    setParam(HiveKeys.KEY_agreement, agreementArray ?: JSONObject.NULL)
                    setParam(HiveKeys.KEY_hive_certification_key, ConfigurationImpl.hiveCertificationKey)
                    setParam(HiveKeys.KEY_hive_theme, Configuration.hiveTheme.lowerCaseValue)
                    setParam(HiveKeys.KEY_player_id, playerInfo.playerId)
                    setHeader(HiveKeys.KEY_Authorization, playerInfo.playerToken)
                    setOauthToken(AuthV4Account)
                } catch (e: Exception) {
                    LoggerImpl.w("[AuthV4Network] agreementDetermineBasePlayer Exception: $e")
                }

                val basePlayer = request() as AgreementDetermineBasePlayer
                val resultApi = basePlayer.response.toResultAPI()
                Pair(resultApi, basePlayer)
            }
        }

        /**
         * The mapped result, the response and a maintenance list are returned together. The list
         * is parsed only when the result is a success, and a parse failure turns the result into
         * status -8 with AuthV4InvalidResponseData.
         */
        internal suspend fun getBlockedCountry(): Triple<ResultAPI, GetBlockedCountry, ArrayList<AuthV4MaintenanceInfo>> {
            return Protocol(AuthV4NetworkProvisionGetBlockedCountryInlinedInvokeClosure).run {
                // the timestamp sent is local time: UTC millis shifted by the device timezone offset
                val currentTime = System.currentTimeMillis()
                // The offset comes from a second clock read, so it matches the current instant's
                // daylight-saving state. For a UTC+9 device, for example, the offset is 32,400,000
                // ms, timezone_offset is sent as 32400, and timestamp is (now + 32,400,000) / 1000
                // seconds.
                val timezoneValue = TimeZone.getDefault().getOffset(System.currentTimeMillis())
                val requestTime = currentTime + timezoneValue

                try {
                    setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                    setParam(HiveKeys.KEY_timestamp, requestTime / 1000)
                    setParam(HiveKeys.KEY_timezone_offset, timezoneValue / 1000)
                    setParam(HiveKeys.KEY_hive_certification_key, ConfigurationImpl.hiveCertificationKey)
                } catch (e: Exception) {
                    LoggerImpl.w("[AuthV4Network] getMaintenance Exception: $e")
                }

                val getBlockedCountry = request() as GetBlockedCountry
                var resultApi = getBlockedCountry.response.toResultAPI()
                var maintenanceInfoList = ArrayList<AuthV4MaintenanceInfo>()

                if (resultApi.isSuccess) {
                    try {
                        getBlockedCountry.response.maintenanceInfoJSONArray?.let {
                            maintenanceInfoList = getBlockedCountry.response.getMaintenanceInfoList(it)
                        }
                    } catch (e: Exception) {
                        val errorMsg = "ResponseProvisionGetBlockedCountry Exception: $e, \n${getBlockedCountry.response}"
                        LoggerImpl.wL(errorMsg)
                        LoggerImpl.wR("ResponseProvisionGetBlockedCountry Exception: $e")
                        resultApi = ResultAPI(-8, ResultAPI.Code.AuthV4InvalidResponseData, "invalid GetBlockedCountry data: $errorMsg")
                    }
                }

                Triple(resultApi, getBlockedCountry, maintenanceInfoList)
            }
        }

        /**
         * The callback form of a maintenance check: the handler builds the maintenance list and
         * calls back. Unlike getBlockedCountry it also sends the app version, server id, country
         * and both languages.
         */
        internal fun getMaintenance(callback: (resultAPI: ResultAPI, response: GetMaintenance, maintenanceInfoList: ArrayList<AuthV4MaintenanceInfo>) -> Unit) {
            Protocol(AuthV4NetworkProvisionGetMaintenanceInlinedInvokeClosure).run {
                val did = HiveLifecycle.did
                val currentTime = System.currentTimeMillis()
                val timezoneValue = TimeZone.getDefault().getOffset(System.currentTimeMillis())
                val requestTime = currentTime + timezoneValue

                try {
                    setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                    setParam(HiveKeys.KEY_app_version, Android.appVersion)
                    setParam(HiveKeys.KEY_app_version_display, Android.appVersion)
                    setParam(HiveKeys.KEY_did, did)
                    setParam(HiveKeys.KEY_server_id, ConfigurationImpl.serverId)
                    setParam(HiveKeys.KEY_country, Android.getCountry())
                    setParam(HiveKeys.KEY_language, Android.getLanguage())
                    setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
                    setParam(HiveKeys.KEY_timestamp, requestTime / 1000)
                    setParam(HiveKeys.KEY_timezone_offset, timezoneValue / 1000)
                    setParam(HiveKeys.KEY_hive_certification_key, ConfigurationImpl.hiveCertificationKey)
                } catch (e: Exception) {
                    LoggerImpl.w("[AuthV4Network] getMaintenance Exception: $e")
                }

                request(AuthV4NetworkProvisionGetMaintenanceClosure(callback))
            }
        }

        /**
         * Returns the mapped result, the response and any maintenance entries. A successful reply,
         * or the cached one in offline mode, is stored under authv4.provision_integration_data so
         * the next offline start can reuse it.
         */
        internal suspend fun integration(): Triple<ResultAPI, Integration, ArrayList<AuthV4MaintenanceInfo>> {
            return Protocol(AuthV4NetworkProvisionIntegrationInlinedInvokeClosure).run {
                val did = HiveLifecycle.did
                val timezoneValue = TimeZone.getDefault().getOffset(System.currentTimeMillis())
                val androidOsVersion = Android.getOSVersionCode()
                // toBoolean is true only for "true", ignoring case, and the default is "false". So
                // the stored agreement is attached unless the flag says it was already sent before
                // login.
                val isSentBeforeLogin = Property.INSTANCE.getValue("authv4.agreement_is_sent_before_login", "false").toBoolean()
                var agreementArray: JSONArray? = null

                if (!isSentBeforeLogin) {
                    val agreedDataStr = Property.INSTANCE.getValue("authv4.agreement_agreed_data")

                    try {
                        if (!agreedDataStr.isNullOrBlank()) {
                            agreementArray = JSONArray(agreedDataStr)
                        }
                    } catch (e: Exception) {
                        LoggerImpl.w("agreed data parse exception: $e")
                    }
                }

                var downloadData: JSONObject? = null
                val referrer = AnalyticsReferrerSender.getReferrer()

                // Download details are attached only when checkDownload(false) is true. If
                // building them fails, the field falls back to JSON null rather than a half-filled
                // object.
                if (AuthV4Verifier.checkDownload(false)) {
                    try {
                        downloadData = JSONObject()
                        downloadData.put(HiveKeys.KEY_referrer, referrer)
                        downloadData.put(HiveKeys.KEY_is_hack, AuthV4Verifier.isRooting)
                        downloadData.put(HiveKeys.KEY_emulator, AuthV4Verifier.emulator)
                        downloadData.put(
                            HiveKeys.KEY_module_version,
                            JSONObject().apply {
                                put(HiveKeys.KEY_hivev4, Configuration.sdkVersion)
                                put(HiveKeys.KEY_interface_version, Configuration.interfaceVersion)
                                put(HiveKeys.KEY_build_time, Configuration.sdkBuildTime)
                                put(HiveKeys.KEY_track, Configuration.trackVersion)
                            }
                                .also {
                                    ModuleChecker.includeJsonDataHiveModuleVersionInfo(it)
                                },
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        downloadData = null
                    }
                }

                try {
                    setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                    setParam(HiveKeys.KEY_did, did)
                    setParam(HiveKeys.KEY_app_version, Android.appVersion)
                    setParam(HiveKeys.KEY_app_version_display, Android.appVersion)
                    setParam(HiveKeys.KEY_sdk_version, Configuration.sdkVersion)
                    setParam(HiveKeys.KEY_os, Platform.platform)
                    setParam(HiveKeys.KEY_os_version, Android.getOSVersion())
                    // An API level of 0 is sent as JSON null instead of the number 0.
                    setParam(HiveKeys.KEY_os_api_level, if (androidOsVersion == 0) JSONObject.NULL else androidOsVersion)
                    setParam(HiveKeys.KEY_device_model, Android.deviceModel)
                    setParam(HiveKeys.KEY_advertising_id, Android.getAdvertisingId())
                    setParam(HiveKeys.KEY_is_limit_ad_tracking, Android.isLimitAdTracking())
                    setParam(HiveKeys.KEY_android_id, Android.getAndroidId())
                    setParam(HiveKeys.KEY_mdn, Android.getMobileDeviceNumber())
                    setParam(HiveKeys.KEY_timezone_offset, timezoneValue / 1000)
                    setParam(HiveKeys.KEY_agreement, agreementArray ?: JSONObject.NULL)
                    setParam(HiveKeys.KEY_download, downloadData ?: JSONObject.NULL)
                    setParam(HiveKeys.KEY_hive_certification_key, ConfigurationImpl.hiveCertificationKey)
                    setParam(HiveKeys.KEY_hive_theme, Configuration.hiveTheme.lowerCaseValue)
                } catch (e: Exception) {
                    LoggerImpl.w("[AuthV4Network] integration Exception: $e")
                }

                val integration = request() as Integration
                var resultApi = integration.response.toResultAPI()
                var maintenanceInfoList = ArrayList<AuthV4MaintenanceInfo>()
                // offline mode: fall back to the last cached integration data
                if (integration.response.result.code == Result.Code.NotConnected && Configuration.isOfflineMode) {
                    // Only a NotConnected result while offline mode is enabled triggers the
                    // fallback. When cached data exists, the result is replaced by a default
                    // ResultAPI() and the cached JSON becomes the response data. runCatching
                    // swallows a cache that cannot be parsed, so the network error is kept.
                    runCatching {
                        val provisionIntegrationData = Property.INSTANCE.getValue("authv4.provision_integration_data")
                        if(provisionIntegrationData != null){
                            val jObj = JSONObject(provisionIntegrationData)
                            LoggerImpl.d("[AuthV4Network] integration Activate Offline Mode.")
                            resultApi = ResultAPI()
                            integration.response.setData(jObj)
                        }
                    }
                }

                // On success the maintenance entries are parsed and the response data is written
                // back to the cache. In offline mode this rewrites the same cached data.
                if (resultApi.isSuccess) {
                    try {
                        integration.response.maintenanceInfoJSONArray?.let {
                            maintenanceInfoList = integration.response.getMaintenanceInfoList(it)
                        }
                        integration.response.dataJSONObject?.let {
                            Property.INSTANCE.setValue("authv4.provision_integration_data", it.toString())
                            Property.INSTANCE.writeProperties()
                        }
                    } catch (e: Exception) {
                        val errorMsg = "[AuthV4Network] integration response Exception: $e, \n${integration.response}"
                        LoggerImpl.wL(errorMsg)
                        LoggerImpl.wR("[AuthV4Network] integration response Exception: $e")
                        resultApi = ResultAPI(-8, ResultAPI.Code.AuthV4InvalidResponseData, "invalid integration data: $errorMsg")
                    }
                }

                Triple(resultApi, integration, maintenanceInfoList)
            }
        }

        /**
         * Returns the mapped result, the response and any maintenance entries. The device country
         * is sent as both country and device_country, and the language comes from
         * Configuration.gameLanguage rather than ConfigurationImpl.hiveLanguage.
         */
        internal suspend fun getMetadataInitInteraction(forceReload: Boolean = false): Triple<ResultAPI, MetadataInitInteraction, ArrayList<AuthV4MaintenanceInfo>> {
            return Protocol(AuthV4NetworkProvisionGetMetadataInitInteractionInlinedInvokeClosure).run {
                val currentTime = System.currentTimeMillis()
                val timezoneValue = TimeZone.getDefault().getOffset(System.currentTimeMillis())
                val requestTime = currentTime + timezoneValue

                try {
                    setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                    setParam(HiveKeys.KEY_app_version, Android.appVersion)
                    setParam(HiveKeys.KEY_app_version_display, Android.appVersion)
                    setParam(HiveKeys.KEY_os, Platform.platform)
                    setParam(HiveKeys.KEY_sdk_version, Configuration.sdkVersion)
                    setParam(HiveKeys.KEY_country, Android.getCountry())
                    setParam(HiveKeys.KEY_device_country, Android.getCountry())
                    setParam(HiveKeys.KEY_os_version, Android.getOSVersion())
                    setParam(HiveKeys.KEY_timestamp, requestTime / 1000)
                    setParam(HiveKeys.KEY_timezone_offset, timezoneValue / 1000)
                    setParam(HiveKeys.KEY_hive_certification_key, ConfigurationImpl.hiveCertificationKey)
                    setParam(HiveKeys.KEY_game_language, Configuration.gameLanguage)
                } catch (e: Exception) {
                    LoggerImpl.w("[AuthV4Network] getMetadataInitInteraction Exception: $e")
                }

                val getMetadataInitInteraction = request() as MetadataInitInteraction
                var resultApi = getMetadataInitInteraction.response.toResultAPI()
                var maintenanceInfoList = ArrayList<AuthV4MaintenanceInfo>()

                // offline mode: fall back to the last cached metadata unless a reload is forced
                if (getMetadataInitInteraction.response.result.code == Result.Code.NotConnected && Configuration.isOfflineMode && !forceReload) {
                    // forceReload skips this cache fallback, so a forced reload made while offline
                    // returns the network error. Without it, a readable cache replaces the result
                    // with a default ResultAPI() and supplies the response data.
                    runCatching {
                        val provisionMetadata = Property.INSTANCE.getValue("authv4.provision_metadata")
                        if (provisionMetadata != null) {
                            val jObj = JSONObject(provisionMetadata)
                            LoggerImpl.d("[AuthV4Network] getMetadataInitInteraction Activate Offline Mode.")
                            resultApi = ResultAPI()
                            getMetadataInitInteraction.response.setData(jObj)
                        }
                    }
                }

                if (resultApi.isSuccess) {
                    try {
                        getMetadataInitInteraction.response.maintenanceInfoJSONArray?.let {
                            maintenanceInfoList = getMetadataInitInteraction.response.getMaintenanceInfoList(it)
                        }

                        // Besides caching the data under authv4.provision_metadata, the data is
                        // handed to Configuration.setMetaData. An exception here still replaces
                        // the result with status -8, even if the cache was already written.
                        getMetadataInitInteraction.response.dataJSONObject?.let {
                            Property.INSTANCE.setValue("authv4.provision_metadata", it.toString())
                            Property.INSTANCE.writeProperties()
                            Configuration.setMetaData(it)
                        }
                    } catch (e: Exception) {
                        val errorMsg = "ResponseProvisionGetMetaData maintenance Exception: $e, \n${getMetadataInitInteraction.response}"
                        LoggerImpl.wL(errorMsg)
                        LoggerImpl.wR("ResponseProvisionGetMetaData maintenance Exception: $e")
                        resultApi = ResultAPI(-8, ResultAPI.Code.AuthV4InvalidResponseData, "invalid GetMetaData data: $errorMsg")
                    }
                }

                Triple(resultApi, getMetadataInitInteraction, maintenanceInfoList)
            }
        }

        /**
         * Callback form of the suspend overload above. It launches the closure on a new IO
         * coroutine and returns at once.
         */
        fun getMetadataInitInteraction(forceReload: Boolean = false, callback: (resultAPI: ResultAPI, response: MetadataInitInteraction) -> Unit) {
            val mainScope = CoroutineScope(ioDispatcher)
            mainScope.launch(block = AuthV4NetworkProvisionGetMetadataInitInteractionClosure3(forceReload, callback))
        }

        /**
         * Not a suspend function and not launched on a scope, so request() returns the reply
         * synchronously and the calling thread waits for it. Each notice type is reported at most
         * until one attempt succeeds.
         */
        internal fun noticePopupSettleBill(noticeType: Int): ResultAPI {
            // 1 until 5 covers 1 to 4, exactly the keys of noticePopupSettleBillReqResult. The
            // range check must come before getValue, which throws NoSuchElementException for a
            // missing key. An out-of-range type returns a default ResultAPI() without any request.
            if (noticeType !in 1 until 5) {
                LoggerImpl.d("[AuthV4Network] noticePopupSettleBill, out of range value(noticeType:$noticeType")
                return ResultAPI()
            }

            // A type already reported successfully returns a default ResultAPI() without sending
            // anything again.
            if (noticePopupSettleBillReqResult.getValue(noticeType)) {
                LoggerImpl.d("[AuthV4Network] noticePopupSettleBill, already requested(noticeType:$noticeType")
                return ResultAPI()
            }

            Protocol<NoticePopupSettleBill>().run {
                // Network retry is turned off for this report. A failed attempt leaves the flag
                // false, so a later call for the same type sends it again.
                var resultAPI: ResultAPI?
                setRetryNetwork(false)
                val playerInfo = AuthV4Account.readPlayerInfo()
                val isDidNull = HiveLifecycle.did
                // A null or empty did is sent as "0", and a missing player is sent with player_id
                // 0, so the report can go out before sign-in.
                val did = if (isDidNull.isNullOrEmpty()) "0" else HiveLifecycle.did
                val currentTime = System.currentTimeMillis()
                val timezoneValue = TimeZone.getDefault().getOffset(System.currentTimeMillis())
                val requestTime = currentTime + timezoneValue

                try {
                    setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                    if (null == playerInfo) {
                        setParam(HiveKeys.KEY_player_id, 0)
                    } else {
                        setParam(HiveKeys.KEY_player_id, playerInfo.playerId)
                    }
                    setParam(HiveKeys.KEY_did, did)
                    setParam(HiveKeys.KEY_hive_certification_key, ConfigurationImpl.hiveCertificationKey)
                    setParam(HiveKeys.KEY_notice_type, noticeType)
                    setParam(HiveKeys.KEY_sdk_version, Configuration.sdkVersion)
                    setParam(HiveKeys.KEY_interface_version, Configuration.interfaceVersion)
                    setParam(HiveKeys.KEY_app_version, Android.appVersion)
                    setParam(HiveKeys.KEY_app_version_display, Android.appVersion)
                    setParam(HiveKeys.KEY_server_id, ConfigurationImpl.serverId)
                    setParam(HiveKeys.KEY_hive_country, ConfigurationImpl.hiveCountry)
                    setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
                    setParam(HiveKeys.KEY_timestamp, requestTime / 1000)
                    setParam(HiveKeys.KEY_timezone_offset, timezoneValue / 1000)
                    setParam(HiveKeys.KEY_analytics_id, Configuration.analyticsId)
                } catch (e: Exception) {
                    LoggerImpl.w("[AuthV4Network] noticePopupSettleBill Exception: $e")
                }

                val noticePopupSettleBill = request()
                resultAPI = noticePopupSettleBill.response.toResultAPI()
                if (resultAPI.isSuccess) {
                    // The flag is set only on success. A failure, including a network error,
                    // leaves the type eligible for another attempt.
                    noticePopupSettleBillReqResult[noticeType] = true
                    LoggerImpl.d("[AuthV4Network] noticePopupSettleBill, noticeType($noticeType) set true")
                }
                return resultAPI
            }
        }
    }
}
