package com.galvivo.authv4

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.galvivo.AuthV4
import com.galvivo.AuthV4.AuthV4MaintenanceInfo
import com.galvivo.AuthV4.PlayerInfo
import com.galvivo.AuthV4.ProviderInfo
import com.galvivo.AuthV4.ProviderType
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.auth.MaintenanceDialog
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.authv4.webviewflow.AuthV4AgreementView
import com.galvivo.authv4.webviewflow.AuthV4WebView
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.Configuration
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HiveAuthV4
import com.galvivo.module.interfaces.authv4.DeviceManagement
import com.galvivo.module.interfaces.authv4.GoogleRecaptcha
import com.galvivo.module.interfaces.iapv4.Repayment
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.authv4.AuthV4.AuthV4Response
import com.galvivo.protocol.provision.MetadataInitInteraction
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import kotlin.coroutines.resume

/**
 * The AuthV4 module: sequences setup (provision, IdP list, terms agreement, maintenance), sign-in,
 * connecting IdPs, conflicts, profile, maintenance and blacklist checks over AuthV4Network and the
 * providers, and keeps the signed-in player in AuthV4Account.
 */
object AuthV4Impl : HiveAuthV4 {
    private const val KEY_AGREED_DATA = "authv4.agreement_agreed_data"
    private const val KEY_AGREEMENT_SENT = "authv4.agreement_is_sent_before_login"

    override var isSetup = false
        private set
    override val isAutoSignIn: Boolean get() = AuthV4Account.storedPlayerInfo() != null
    override val ageGateU13: Boolean get() = Configuration.ageGateU13
    override var checkProviderListener: AuthV4.AuthV4CheckProviderListener? = null

    private var idpList: List<ProviderType> = emptyList()
    private var termsUrl = ""
    @Volatile private var inProgress = false

    /** the player another player's IdP was found on (connect), and how to sign in as that player */
    private var conflictPlayer: PlayerInfo? = null
    private var conflictProviderInfo: ProviderInfo? = null
    private var conflictSignIn: ((PlayerInfo?, AuthV4.AuthV4SignInListener) -> Unit)? = null

    private val main = Handler(Looper.getMainLooper())
    private fun onMain(block: () -> Unit) { main.post(block) }
    private fun io(block: suspend CoroutineScope.() -> Unit) = CoroutineScope(Dispatchers.IO).launch(block = block)

    override fun getVersionInfo(): Map<String, String> = mapOf("hive_Authv4" to Configuration.sdkVersion)

    override fun getIdpList(): List<ProviderType> = idpList

    override fun getPlayerInfo(): PlayerInfo? = AuthV4Account.readPlayerInfo()

    /** forgets what this run learnt (the maintenance popup's exit) */
    fun memoryReset() {
        isSetup = false
        inProgress = false
        idpList = emptyList()
        clearConflict()
        AuthV4Account.forget()
    }

    private fun clearConflict() {
        conflictPlayer = null
        conflictProviderInfo = null
        conflictSignIn = null
    }

    // ---------------------------------------------------------------- setup
    override fun setup(listener: AuthV4.AuthV4SetupListener) {
        io {
            val (metaResult, metadata, metaMaintenance) = AuthV4Network.Provision.getMetadataInitInteraction()
            if (metaResult.isSuccess) applyMetadata(metadata.response)
            val (integrationResult, integration, integrationMaintenance) =
                if (metaResult.isSuccess) AuthV4Network.Provision.integration() else Triple(metaResult, null, ArrayList())
            integration?.response?.let { response ->
                HiveLifecycle.did = response.did
                response.mirrorDomainJSONObject?.let { UrlManager.setMirrorUrl(it) }
            }
            var result = integrationResult
            if (result.isSuccess) {
                val (idpResult, _, providers) = AuthV4Network.idp()
                result = idpResult
                idpList = providers
            }
            val maintenance = metaMaintenance + integrationMaintenance
            if (result.isSuccess) result = agreeTerms()
            if (result.isSuccess && maintenance.isNotEmpty()) {
                showMaintenance(maintenance.first())
                result = ResultAPI(-8, ResultAPI.Code.AuthV4ServerResponseError, "in maintenance: ${maintenance.first().title}")
            }
            if (result.isSuccess) {
                isSetup = true
                HiveLifecycle.onSetupFinished(ConfigurationImpl.getProviders())
            }
            val did = HiveLifecycle.did
            onMain { listener.onAuthV4Setup(result, result.isSuccess && isAutoSignIn, did, ArrayList(idpList)) }
        }
    }

    private fun applyMetadata(data: MetadataInitInteraction.MetadataInitInteractionResponse) {
        Configuration.hiveCountry = data.hiveCountry
        Configuration.company = data.company
        Configuration.companyName = data.companyName
        Configuration.companyIndex = data.companyIndex
        Configuration.appindex = data.appindex
        Configuration.gameId = data.gameId
        Configuration.gameIndex = data.gameIndex
        Configuration.primaryClientId = data.primaryClientId
        Configuration.googleLegacySupport = data.googleLegacySupport
        Configuration.isOfflineMode = data.isOfflineMode
        Configuration.isCcuDeactivate = data.isCcuDeactivate
        Configuration.minGooglePlayServices = data.minGooglePlayServices
        data.timezone?.let { Configuration.timezone = it }
        data.whiteListDomains?.let { Configuration.setWhiteListDomains(it.toString()) }
    }

    /** the terms the player has not agreed to yet, shown one after another; the agreed ones are kept */
    private suspend fun agreeTerms(): ResultAPI {
        val (result, getAgreement, _) = AuthV4Network.Provision.getAgreement()
        if (result.isFailure) return result
        termsUrl = getAgreement.response.reviewUrl
        if (Property.INSTANCE.getValue(KEY_AGREED_DATA) != null) return result
        val agreements = Agreement.listOf(getAgreement.response.agreementJsonArray)
        if (agreements.none { it.show } || !HiveActivity.isActivityInitialized()) return result
        return suspendCancellableCoroutine { continuation ->
            onMain {
                HiveUiActivity.launch(HiveActivity.getRecentActivity(), object : OnActivityLifecycle() {
                    private var view: AuthV4AgreementView? = null
                    override fun onBackPressed() = view?.onBackPressed() ?: false
                    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                        view = AuthV4AgreementView(activity, agreements, object : AuthV4AgreementView.AuthV4AgreementDialogListener {
                            override fun onAgreementFinish(agreementList: ArrayList<Agreement>, strHwIds: String?) {
                                Property.INSTANCE.setValue(KEY_AGREED_DATA, JSONArray(agreementList.map { it.toJSON() }).toString())
                                Property.INSTANCE.setValue(KEY_AGREEMENT_SENT, "false")
                                Property.INSTANCE.writeProperties()
                                activity.finish()
                                if (continuation.isActive) continuation.resume(ResultAPI())
                            }

                            override fun onAgreementDeny(resultAPI: ResultAPI) {
                                activity.finish()
                                if (continuation.isActive) continuation.resume(resultAPI)
                            }
                        }).also { it.show() }
                    }
                })
            }
        }
    }

    override fun resetAgreement() {
        Property.INSTANCE.removeValue(KEY_AGREED_DATA)
        Property.INSTANCE.removeValue(KEY_AGREEMENT_SENT)
        Property.INSTANCE.writeProperties()
    }

    /** a term the player is asked to agree to: its page, whether it is shown, and what the page answered */
    class Agreement(val url: String?, val show: Boolean, val VIEWMODE: ViewMode) {
        var scheme: String? = null
        var parameter: Map<String, String> = emptyMap()

        enum class ViewMode { REQUIRE, OPTIONAL }

        fun toJSON(): JSONObject = JSONObject().put("url", url).put("scheme", scheme).put("parameter", JSONObject(parameter))

        override fun toString() = "Agreement(url=$url, show=$show, viewMode=$VIEWMODE)"

        companion object {
            fun listOf(json: JSONArray?): ArrayList<Agreement> = ArrayList<Agreement>().also { list ->
                for (i in 0 until (json?.length() ?: 0)) {
                    val item = json?.optJSONObject(i) ?: continue
                    val mode = if (item.optString("view_mode").equals("require", true)) ViewMode.REQUIRE else ViewMode.OPTIONAL
                    list += Agreement(item.optString("url").takeIf { it.isNotBlank() }, item.optBoolean("show"), mode)
                }
            }
        }
    }

    // ---------------------------------------------------------------- sign-in
    private fun signInStatus(providerType: ProviderType?): ResultAPI? = when {
        !isSetup -> ResultAPI(-7, ResultAPI.Code.AuthV4NotInitialized, "Need AuthV4 setup first")
        inProgress -> ResultAPI(-3, ResultAPI.Code.AuthV4InProgressSignIn)
        AuthV4Account.readPlayerInfo() != null -> ResultAPI(-1, ResultAPI.Code.AuthV4AlreadyAuthorized)
        providerType == ProviderType.AUTO && AuthV4Account.storedPlayerInfo() == null -> ResultAPI(-9, ResultAPI.Code.AuthV4SigninFirst, "no player to sign in again")
        else -> null
    }

    override fun signIn(providerType: ProviderType, listener: AuthV4.AuthV4SignInListener) {
        signInStatus(providerType)?.let { failure -> onMain { listener.onAuthV4SignIn(failure, null) }; return }
        inProgress = true
        val done = AuthV4.AuthV4SignInListener { result, player -> inProgress = false; listener.onAuthV4SignIn(result, player) }
        when (providerType) {
            ProviderType.AUTO -> signInPlayer(AuthV4Account.storedPlayerInfo()!!, done)
            ProviderType.GUEST -> recaptcha { token ->
                AuthV4Network.signIn(token) { result, response, player, refreshToken ->
                    finishSignIn(result, player, refreshToken, done) { response.response.blacklist(result, it) }
                }
            }
            else -> AuthV4ProviderAdapter.login(providerType, object : AuthV4ProviderAdapter.ProviderLoginListener {
                override fun onProviderLoginListener(result: ResultAPI) {
                    val provider = AuthV4ProviderAdapter.getInstance(providerType)
                    if (result.isFailure || provider == null) return done.onAuthV4SignIn(result, null)
                    AuthV4Network.signInIdp(provider, "") { signInResult, response, player, refreshToken ->
                        finishSignIn(signInResult, player, refreshToken, done) { response.response.blacklist(signInResult, it) }
                    }
                }
            })
        }
    }

    override fun signInWithAuthKey(authKey: String, listener: AuthV4.AuthV4SignInListener) {
        if (authKey.isBlank()) return onMain { listener.onAuthV4SignIn(ResultAPI(-1, ResultAPI.Code.AuthV4InvalidParam, "authKey is empty"), null) }
        signInStatus(null)?.let { failure -> onMain { listener.onAuthV4SignIn(failure, null) }; return }
        inProgress = true
        AuthV4Network.customAuthSignInIdp(authKey, "") { result, response, player, refreshToken, _ ->
            finishSignIn(result, player, refreshToken, { r, p -> inProgress = false; listener.onAuthV4SignIn(r, p) }) {
                response.response.blacklist(result, it)
            }
        }
    }

    private fun signInPlayer(player: PlayerInfo, listener: AuthV4.AuthV4SignInListener) {
        AuthV4Network.signInPlayer(player) { result, response, signedIn, refreshToken ->
            finishSignIn(result, signedIn, refreshToken, listener) { response.response.blacklist(result, it) }
        }
    }

    /**
     * keeps the signed-in player; a blacklisted one sees the blacklist notice first, one with refunded purchases
     * to pay again (RefundUser) the repayment screen, and the game starts when it is done
     */
    private fun finishSignIn(
        result: ResultAPI, player: PlayerInfo?, refreshToken: String?, listener: AuthV4.AuthV4SignInListener,
        showBlacklist: (AuthV4.AuthV4MaintenanceListener) -> Unit,
    ) {
        if (result.isSuccess && player != null) {
            AuthV4Account.save(player, refreshToken)
            io { AuthV4Network.Provision.addSetInfo(player) }
        }
        onMain {
            val repayment = HiveModuleManager.getHiveModule(Repayment::class.java.name) as? Repayment
            if (result.code == ResultAPI.Code.AuthV4UserInBlacklist && HiveActivity.isActivityInitialized()) {
                showBlacklist(AuthV4.AuthV4MaintenanceListener { _, _ -> listener.onAuthV4SignIn(result, null) })
            } else if (result.code == ResultAPI.Code.RefundUser && repayment != null && HiveActivity.isActivityInitialized()) {
                repayment.showRepayment(HiveActivity.getRecentActivity(), HiveLifecycle.account) { listener.onAuthV4SignIn(result, player) }
            } else {
                listener.onAuthV4SignIn(result, if (result.isSuccess) player else null)
            }
        }
    }

    private fun recaptcha(then: (String?) -> Unit) {
        val enabled = Configuration.getMetaData()?.optJSONObject("recaptcha_info_list")?.optBoolean("is_recaptcha") ?: false
        val module = HiveModuleManager.getHiveModule(GoogleRecaptcha::class.java.name) as? GoogleRecaptcha
        if (!enabled || module == null) return then(null)
        module.executeRecaptcha { code, token -> then(if (code == 0) token else null) }
    }

    override fun signOut(listener: AuthV4.AuthV4SignOutListener) {
        if (inProgress) return onMain { listener.onAuthV4SignOut(ResultAPI(-3, ResultAPI.Code.AuthV4InProgress)) }
        AuthV4Network.signOut { result, _ ->
            if (result.isSuccess || result.code == ResultAPI.Code.AuthV4InvalidSession) signedOut()
            onMain {
                AuthV4ProviderAdapter.allLogout(object : AuthV4ProviderAdapter.ProviderLogoutListener {
                    override fun onProviderLogoutListener(result: ResultAPI) {}
                })
                listener.onAuthV4SignOut(result)
            }
        }
    }

    override fun playerDelete(listener: AuthV4.AuthV4SignOutListener) {
        val player = AuthV4Account.readPlayerInfo()
            ?: return onMain { listener.onAuthV4SignOut(ResultAPI(-9, ResultAPI.Code.AuthV4SigninFirst)) }
        AuthV4Network.playerDelete(player) { result, _ ->
            if (result.isSuccess) signedOut()
            onMain { listener.onAuthV4SignOut(result) }
        }
    }

    private fun signedOut() {
        clearConflict()
        AuthV4Account.clear()
    }

    // ---------------------------------------------------------------- connect
    private fun signedInPlayer(): Pair<PlayerInfo?, ResultAPI?> {
        if (!isSetup) return null to ResultAPI(-7, ResultAPI.Code.AuthV4NotInitialized)
        val player = AuthV4Account.readPlayerInfo() ?: return null to ResultAPI(-9, ResultAPI.Code.AuthV4SigninFirst)
        return player to null
    }

    override fun connect(providerType: ProviderType, listener: AuthV4.AuthV4ConnectListener) {
        val (player, failure) = signedInPlayer()
        if (player == null) return onMain { listener.onAuthV4Connect(failure!!, null) }
        if (providerType == ProviderType.GUEST || providerType == ProviderType.AUTO) {
            return onMain { listener.onAuthV4Connect(ResultAPI(-1, ResultAPI.Code.AuthV4InvalidProviderType, "$providerType"), null) }
        }
        AuthV4ProviderAdapter.login(providerType, object : AuthV4ProviderAdapter.ProviderLoginListener {
            override fun onProviderLoginListener(result: ResultAPI) {
                val provider = AuthV4ProviderAdapter.getInstance(providerType)
                if (result.isFailure || provider == null) return listener.onAuthV4Connect(result, null)
                AuthV4Network.connect(player, provider) { connectResult, _, conflict ->
                    val info = ProviderInfo(providerType, provider.userId.orEmpty()).also {
                        it.providerAppId = provider.idpAppId
                    }
                    connected(player, connectResult, info, conflict) { _, signInListener ->
                        AuthV4Network.signInIdp(provider, "") { r, response, p, token ->
                            finishSignIn(r, p, token, signInListener) { response.response.blacklist(r, it) }
                        }
                    }
                    onMain { listener.onAuthV4Connect(connectResult, conflict) }
                }
            }
        })
    }

    override fun connectWithAuthKey(authKey: String, listener: AuthV4.AuthV4ConnectListener) {
        val (player, failure) = signedInPlayer()
        if (player == null) return onMain { listener.onAuthV4Connect(failure!!, null) }
        if (authKey.isBlank()) return onMain { listener.onAuthV4Connect(ResultAPI(-1, ResultAPI.Code.AuthV4InvalidParam, "authKey is empty"), null) }
        AuthV4Network.customAuthConnect(player, authKey) { result, response, conflict, _ ->
            val info = ProviderInfo(response.response.idpId.orEmpty(), response.response.idpUserId.orEmpty())
            connected(player, result, info, conflict) { _, signInListener ->
                AuthV4Network.customAuthSignInIdp(authKey, "") { r, signIn, p, token, _ ->
                    finishSignIn(r, p, token, signInListener) { signIn.response.blacklist(r, it) }
                }
            }
            onMain { listener.onAuthV4Connect(result, conflict) }
        }
    }

    /** a connected IdP joins the player; a conflict is kept for selectConflict / resolveConflict */
    private fun connected(
        player: PlayerInfo, result: ResultAPI, info: ProviderInfo, conflict: PlayerInfo?,
        signInAsConflict: (PlayerInfo?, AuthV4.AuthV4SignInListener) -> Unit,
    ) {
        if (result.isSuccess) {
            addProvider(player, info)
            AuthV4Account.save(player)
        } else if (result.code == ResultAPI.Code.AuthV4ConflictPlayer && conflict != null) {
            conflictPlayer = conflict
            conflictProviderInfo = info
            conflictSignIn = signInAsConflict
        }
    }

    private fun addProvider(player: PlayerInfo, info: ProviderInfo) {
        val type = ProviderType.getProviderType(info.providerName)
        if (type != null) player.providerInfoData[type] = info else player.customProviderInfoData[info.providerName] = info
    }

    override fun disconnect(providerType: ProviderType, listener: AuthV4.AuthV4DisconnectListener) {
        val (player, failure) = signedInPlayer()
        if (player == null) return onMain { listener.onAuthV4Disconnect(failure!!) }
        val info = player.providerInfoData[providerType]
            ?: return onMain { listener.onAuthV4Disconnect(ResultAPI(-1, ResultAPI.Code.AuthV4InvalidProviderType, "$providerType is not connected")) }
        disconnect(player, info) { result ->
            if (result.isSuccess) {
                AuthV4ProviderAdapter.logout(providerType, object : AuthV4ProviderAdapter.ProviderLogoutListener {
                    override fun onProviderLogoutListener(result: ResultAPI) {}
                })
            }
            listener.onAuthV4Disconnect(result)
        }
    }

    override fun disconnectWithName(providerName: String, listener: AuthV4.AuthV4DisconnectListener) {
        val (player, failure) = signedInPlayer()
        if (player == null) return onMain { listener.onAuthV4Disconnect(failure!!) }
        val info = player.customProviderInfoData[providerName]
            ?: return onMain { listener.onAuthV4Disconnect(ResultAPI(-1, ResultAPI.Code.AuthV4InvalidParam, "$providerName is not connected")) }
        disconnect(player, info) { listener.onAuthV4Disconnect(it) }
    }

    private fun disconnect(player: PlayerInfo, info: ProviderInfo, done: (ResultAPI) -> Unit) {
        AuthV4Network.disconnect(player, info) { result, _ ->
            if (result.isSuccess) {
                player.providerInfoData.values.remove(info)
                player.customProviderInfoData.values.remove(info)
                AuthV4Account.save(player)
            }
            onMain { done(result) }
        }
    }

    // ---------------------------------------------------------------- conflict
    override fun selectConflict(selectedPlayerId: Long, listener: AuthV4.AuthV4SignInListener) {
        val player = AuthV4Account.readPlayerInfo()
        val conflict = conflictPlayer
        val info = conflictProviderInfo
        val signInAsConflict = conflictSignIn
        if (player == null || conflict == null || info == null || signInAsConflict == null) {
            return onMain { listener.onAuthV4SignIn(ResultAPI(-1, ResultAPI.Code.AuthV4InvalidConflictInfo, "Not conflicted."), null) }
        }
        when (selectedPlayerId) {
            // the IdP moves to the signed-in player
            player.playerId -> AuthV4Network.selectIdp(player, conflict, info) { result, _, selected ->
                if (result.isSuccess) {
                    clearConflict()
                    addProvider(selected, info)
                    AuthV4Account.save(selected)
                }
                onMain { listener.onAuthV4SignIn(result, if (result.isSuccess) selected else null) }
            }
            // the device signs in as the player that holds the IdP
            conflict.playerId -> signInAsConflict(conflict, AuthV4.AuthV4SignInListener { result, selected ->
                if (result.isSuccess) clearConflict()
                listener.onAuthV4SignIn(result, selected)
            })
            else -> onMain {
                listener.onAuthV4SignIn(ResultAPI(-1, ResultAPI.Code.AuthV4InvalidConflictInfo, "$selectedPlayerId is in no conflict"), null)
            }
        }
    }

    /** the signed-in player stays as it is; the IdP stays with the other player */
    override fun resolveConflict(listener: AuthV4.AuthV4ResolveConflictListener) {
        val result = if (conflictPlayer == null) ResultAPI(-1, ResultAPI.Code.AuthV4InvalidConflictInfo, "Not conflicted.") else ResultAPI()
        clearConflict()
        onMain { listener.onAuthV4ResolveConflict(result) }
    }

    /** the server's conflict page: the player picked there is selected as with selectConflict */
    override fun showConflictSelection(currentPlayerData: Map<String, Any?>?, conflictPlayerData: Map<String, Any?>?, listener: AuthV4.AuthV4SignInListener) {
        val player = AuthV4Account.readPlayerInfo()
        val conflict = conflictPlayer
        if (player == null || conflict == null) {
            return onMain { listener.onAuthV4SignIn(ResultAPI(-1, ResultAPI.Code.AuthV4InvalidConflictInfo, "Not conflicted."), null) }
        }
        val postData = JSONObject()
            .put("current_player", JSONObject(currentPlayerData ?: mapOf("player_id" to player.playerId)))
            .put("conflict_player", JSONObject(conflictPlayerData ?: mapOf("player_id" to conflict.playerId)))
        showWebView(UrlManager.AuthV4.viewSelectIdp, postData.toString(), "hive", "selectidp") { result, select ->
            val selected = select?.let { android.net.Uri.parse(it).getQueryParameter("player_id")?.toLongOrNull() }
            if (result.isFailure || selected == null) {
                listener.onAuthV4SignIn(if (result.isFailure) result else ResultAPI(-6, ResultAPI.Code.AuthV4CancelDialog), null)
            } else {
                selectConflict(selected, listener)
            }
        }
    }

    // ---------------------------------------------------------------- provider
    override fun checkProvider(providerType: ProviderType, listener: AuthV4.AuthV4CheckProviderListener) {
        AuthV4ProviderAdapter.login(providerType, object : AuthV4ProviderAdapter.ProviderLoginListener {
            override fun onProviderLoginListener(result: ResultAPI) {
                listener.onDeviceProviderInfo(result, AuthV4ProviderAdapter.getInstance(providerType)?.myProviderInfo?.takeIf { result.isSuccess })
            }
        })
    }

    override fun getProviderFriendsList(providerType: ProviderType, listener: AuthV4.AuthV4ProviderFriendsListener) {
        val (player, failure) = signedInPlayer()
        if (player == null) return onMain { listener.onGetProviderFriendsList(failure!!, providerType, HashMap()) }
        val provider = AuthV4ProviderAdapter.getInstance(providerType)
            ?: return onMain { listener.onGetProviderFriendsList(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "$providerType"), providerType, HashMap()) }
        provider.getFriends(object : AuthV4ProviderAdapter.ProviderFriendsListener {
            override fun onProviderFriendsListener(result: ResultAPI, providerFriendsList: ArrayList<String>?) {
                if (result.isFailure || providerFriendsList.isNullOrEmpty()) {
                    return listener.onGetProviderFriendsList(result, providerType, HashMap())
                }
                AuthV4Network.getIdpUid(player, providerType, providerFriendsList.joinToString(",")) { uidResult, _, map ->
                    onMain { listener.onGetProviderFriendsList(uidResult, providerType, map) }
                }
            }
        })
    }

    // ---------------------------------------------------------------- profile
    override fun getProfile(playerIdList: ArrayList<Long>, listener: AuthV4.AuthV4GetProfileListener) {
        if (!isSetup) return onMain { listener.onAuthV4GetProfile(ResultAPI(-7, ResultAPI.Code.AuthV4NotInitialized), null) }
        if (playerIdList.isEmpty()) return onMain { listener.onAuthV4GetProfile(ResultAPI(-1, ResultAPI.Code.AuthV4InvalidParam, "playerIdList is empty"), null) }
        AuthV4Network.ProfileApi.getPlayer(playerIdList) { result, profiles -> onMain { listener.onAuthV4GetProfile(result, profiles) } }
    }

    override fun showProfile(playerId: Long, listener: AuthV4.AuthV4ShowProfileListener) {
        val (player, failure) = signedInPlayer()
        if (player == null) return onMain { listener.onAuthV4ShowProfile(failure!!) }
        val postData = JSONObject().put("appid", ConfigurationImpl.appId).put("player_id", playerId).put("my_player_id", player.playerId)
        showWebView(UrlManager.ProfileWeb.view, postData.toString(), null, null) { result, _ -> listener.onAuthV4ShowProfile(result) }
    }

    // ---------------------------------------------------------------- pages
    override fun showSignIn(listener: AuthV4.AuthV4SignInListener) {
        signInStatus(null)?.let { failure -> onMain { listener.onAuthV4SignIn(failure, null) }; return }
        val postData = JSONObject().put("appid", ConfigurationImpl.appId).put("did", HiveLifecycle.did)
            .put("idp_list", JSONArray(idpList.map { it.value }))
        showWebView(UrlManager.AuthV4.viewIdp, postData.toString(), "hive", "idp") { result, select ->
            val type = select?.let { ProviderType.getProviderType(android.net.Uri.parse(it).getQueryParameter("idp_id")) }
            if (result.isFailure || type == null) {
                listener.onAuthV4SignIn(if (result.isFailure) result else ResultAPI(-6, ResultAPI.Code.AuthV4CancelDialog), null)
            } else {
                signIn(type, listener)
            }
        }
    }

    override fun showTerms(listener: AuthV4.AuthV4ShowTermsListener) {
        if (!isSetup) return onMain { listener.onAuthV4ShowTerms(ResultAPI(-7, ResultAPI.Code.AuthV4NotInitialized)) }
        showWebView(termsUrl, null, null, null) { result, _ -> listener.onAuthV4ShowTerms(result) }
    }

    override fun showInquiry(listener: AuthV4.AuthV4ShowInquiryListener) =
        showCustomerPage(UrlManager.CustomerCenter.inquiry, null) { listener.onAuthV4ShowInquiry(it) }

    override fun showMyInquiry(listener: AuthV4.AuthV4ShowMyInquiryListener) {
        if (AuthV4Account.readPlayerInfo() == null) return onMain { listener.onAuthV4ShowMyInquiry(ResultAPI(-9, ResultAPI.Code.AuthV4SigninFirst)) }
        showCustomerPage(UrlManager.CustomerCenter.inquiry + "myinquiry", null) { listener.onAuthV4ShowMyInquiry(it) }
    }

    override fun showChatbotInquiry(additionalInfo: String, listener: AuthV4.AuthV4ShowChatbotInquiryListener) =
        showCustomerPage(UrlManager.Chatbot.chat, additionalInfo) { listener.onAuthV4ShowChatbotInquiry(it) }

    override fun showAdultConfirm(listener: AuthV4.AuthV4AdultConfirmListener) =
        showCustomerPage(UrlManager.AdultConfirm.adultConfirm, null) { listener.onAuthV4AdultConfirm(it) }

    private fun showCustomerPage(url: String, additionalInfo: String?, done: (ResultAPI) -> Unit) {
        if (!isSetup) return onMain { done(ResultAPI(-7, ResultAPI.Code.AuthV4NotInitialized)) }
        val player = AuthV4Account.readPlayerInfo()
        val postData = JSONObject().put("appid", ConfigurationImpl.appId).put("did", HiveLifecycle.did)
            .put("player_id", player?.playerId ?: 0).put("game_language", ConfigurationImpl.hiveLanguage)
            .put("additional_info", additionalInfo ?: JSONObject.NULL)
        showWebView(url, postData.toString(), null, null) { result, _ -> done(result) }
    }

    /** a server page in a HiveUiActivity; [done] gets the page's answer (its finishing scheme) when it closes */
    private fun showWebView(url: String, postData: String?, scheme: String?, host: String?, done: (ResultAPI, String?) -> Unit) {
        if (url.isBlank() || !HiveActivity.isActivityInitialized()) {
            return onMain { done(ResultAPI(-1, ResultAPI.Code.AuthV4InvalidParam, "no page to show"), null) }
        }
        onMain {
            HiveUiActivity.launch(HiveActivity.getRecentActivity(), object : OnActivityLifecycle() {
                private var view: AuthV4WebView? = null
                override fun onBackPressed() = view?.onBackPressed() ?: false
                override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                    view = AuthV4WebView(activity, url, postData, scheme, host, onPostWebViewListener = object : AuthV4WebView.AuthV4WebViewListener {
                        override fun onWebViewFinish(scheme: String?) {
                            activity.finish()
                            done(ResultAPI(), scheme)
                        }

                        override fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?) {
                            activity.finish()
                            done(ResultAPI(-5, ResultAPI.Code.AuthV4NetworkError, "$errorCode $description $failingUrl"), null)
                        }
                    }).also { it.show() }
                }
            })
        }
    }

    // ---------------------------------------------------------------- maintenance, blacklist
    override fun checkMaintenance(isShow: Boolean, listener: AuthV4.AuthV4MaintenanceListener) {
        AuthV4Network.Provision.getMaintenance { result, _, list ->
            onMain {
                if (isShow && result.isSuccess && list.isNotEmpty() && HiveActivity.isActivityInitialized()) {
                    showMaintenance(list.first(), AuthV4.AuthV4MaintenanceListener { _, _ -> listener.onAuthV4Maintenance(result, list) })
                } else {
                    listener.onAuthV4Maintenance(result, list)
                }
            }
        }
    }

    override fun checkBlacklist(isShow: Boolean, listener: AuthV4.AuthV4MaintenanceListener) {
        AuthV4Network.blacklist(AuthV4Account.readPlayerInfo()) { result, response, info ->
            onMain {
                val list = info?.let { arrayListOf(it) } ?: ArrayList()
                if (isShow && info != null && HiveActivity.isActivityInitialized()) {
                    response.response.blacklist(result, AuthV4.AuthV4MaintenanceListener { _, _ -> listener.onAuthV4Maintenance(result, list) })
                } else {
                    listener.onAuthV4Maintenance(result, list)
                }
            }
        }
    }

    private fun AuthV4Response.blacklist(result: ResultAPI, listener: AuthV4.AuthV4MaintenanceListener) =
        with(AuthV4Network) { showBlacklistDialog(result, listener) }

    /** the notice in the maintenance popup over the game; [listener] is told when it closes */
    private fun showMaintenance(info: AuthV4MaintenanceInfo, listener: AuthV4.AuthV4MaintenanceListener? = null) {
        if (!HiveActivity.isActivityInitialized()) return
        val model = getMaintenanceModel(info, "", MaintenanceDialog.MaintenanceDialogType.DEFAULT)
        onMain {
            HiveUiActivity.launch(
                HiveActivity.getRecentActivity(),
                AuthV4NetworkShowBlacklistDialogClosure(model, info, listener ?: AuthV4.AuthV4MaintenanceListener { _, _ -> }, ResultAPI()),
            )
        }
    }

    /** the popup's model of a maintenance or blacklist notice */
    fun getMaintenanceModel(
        info: AuthV4MaintenanceInfo, htmlMessage: String, dialogType: MaintenanceDialog.MaintenanceDialogType,
    ): MaintenanceDialog.MaintenanceModel {
        fun action(type: AuthV4.AuthV4MaintenanceActionType?) =
            type?.let { MaintenanceDialog.MaintenanceActionType.findValue(it.value) } ?: MaintenanceDialog.MaintenanceActionType.DONE
        return MaintenanceDialog.MaintenanceModel(
            title = info.title,
            message = info.message,
            htmlMessage = htmlMessage,
            button = info.button,
            action = action(info.action),
            url = info.url,
            remainingTime = info.remainingTime,
            customerButton = info.customerButton,
            customerLink = info.customerLink,
            startDate = info.startDate,
            endDate = info.endDate,
            exButtons = info.exButtons?.map { MaintenanceDialog.MaintenanceExtraButton(action(it.action), it.url, it.button) }?.toMutableList(),
            dialogType = dialogType,
        )
    }

    // ---------------------------------------------------------------- others
    override fun showDeviceManagement(listener: AuthV4.AuthV4ShowDeviceManagementListener) {
        val (player, failure) = signedInPlayer()
        if (player == null) return onMain { listener.onAuthV4ShowDeviceManagement(failure!!) }
        val module = HiveModuleManager.getHiveModule(DeviceManagement::class.java.name) as? DeviceManagement
            ?: return onMain { listener.onAuthV4ShowDeviceManagement(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "DeviceManagement")) }
        module.showDeviceManagement(player) { onMain { listener.onAuthV4ShowDeviceManagement(it) } }
    }

    override fun refreshAccessToken(listener: AuthV4.AuthV4RefreshAccessTokenListener) {
        io {
            val result = AuthV4Account.refreshToken()
            val token = AuthV4Account.accessToken
            withContext(Dispatchers.Main) { listener.onAuthV4RefreshAccessToken(result, if (result.isSuccess) token else null) }
        }
    }
}
