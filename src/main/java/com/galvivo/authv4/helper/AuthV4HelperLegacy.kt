/*
 * Runs the helper-level flows for sign-in, account sync, conflict handling and the Google game
 * services. For each request it checks local preconditions and then hands the work to AuthV4Impl,
 * AuthV4ProviderAdapter or ProviderGoogle, with a listener object that carries the caller's
 * callback. Shared state lives in this singleton: signInListener and connectListener each admit
 * one pending request and are cleared by signInResult and connectResult. conflictPlayerInfo and
 * conflictProviderType record a pending conflict, which switchAccount, showConflict and
 * resolveConflict require. A successful sign-in registers an activity lifecycle listener, and
 * signOut removes it.
 */
package com.galvivo.authv4.helper

import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ProviderGoogle
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Account
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderGoogleSignIn
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle

/**
 * Singleton, so every field below is shared by all callers of the helper in the process.
 */
internal object AuthV4HelperLegacy : AuthV4Helper {
    /**
     * Set to true by showConflict just before it launches the conflict UI. While it is true, later
     * showConflict calls log a warning and return without calling their listener.
     */
    internal var isInProgressConflict = false
    /**
     * A non-null value is the only thing hasConflict tests. cleanUpConflictInfo clears it together
     * with conflictProviderType.
     */
    internal var conflictPlayerInfo: AuthV4.PlayerInfo? = null
    internal var conflictProviderType: AuthV4.ProviderType? = null
    /**
     * Holds the caller of the connect request in flight. Non-null means a second connect is
     * rejected with -3 until connectResult delivers the result and clears it.
     */
    private var connectListener: AuthV4.Helper.AuthV4HelperListener? = null
    /**
     * Holds the caller of the sign-in in flight. The signIn flows finish through signInResult,
     * which calls it once and then clears it.
     */
    private var signInListener: AuthV4.Helper.AuthV4HelperListener? = null
    /**
     * Built once when the object is initialised, so the instance registered in signInResult is the
     * same one signOut unregisters.
     */
    private var onActivityStartListener: OnActivityLifecycle = createOnActivityStartListener()

    override fun signIn(listener: AuthV4.Helper.AuthV4HelperListener?) {
        LoggerImpl.i(AuthV4.Helper.TAG, "[signIn]")

        // An existing stored player also fails here, with -1 AuthV4AlreadyAuthorized, so signing
        // in twice reports that code with a null player instead of starting a new sign-in.
        val resultAPI = signInStatus()
        if (!resultAPI.isSuccess) {
            LoggerImpl.w(AuthV4.Helper.TAG, resultAPI.toString())
            listener?.onAuthV4Helper(resultAPI, null)
            return
        }

        // The null check comes after the status check, so a null listener is still told nothing;
        // with no callback to deliver the eventual result to, the request is dropped.
        if (listener == null) {
            LoggerImpl.e(AuthV4.Helper.TAG, "[SignIn] AuthV4HelperInListener is null")
            return
        }

        // A second signIn while the first is pending gets -3 AuthV4InProgressSignIn immediately.
        // The first caller's listener stays in place.
        if (signInListener != null) {
            val code = ResultAPI.Code.AuthV4InProgressSignIn
            val result = ResultAPI(-3, code)
            listener.onAuthV4Helper(result, null)
            return
        }

        signInListener = listener

        // With auto sign-in enabled the AUTO provider is used. Otherwise the implicit Google path
        // decides between a Google sign-in and an immediate -9 failure.
        if (AuthV4Impl.isAutoSignIn) {
            AuthV4Impl.signIn(AuthV4.ProviderType.AUTO, SignInAuthListener())
        } else {
            implicitLogin()
        }
    }

    override fun signOut(listener: AuthV4.Helper.AuthV4HelperListener) {
        LoggerImpl.i(AuthV4.Helper.TAG, "[signOut]")

        // Unregisters before signing out, so the lifecycle listener added on successful sign-in is
        // removed even if sign-out later fails.
        HiveActivity.unregisterHiveActivityLifecycleListeners(onActivityStartListener)

        internalSignOut(SignOutAuthListener(listener))
    }

    override fun playerDelete(listener: AuthV4.Helper.AuthV4HelperListener) {
        LoggerImpl.i(AuthV4.Helper.TAG, "[playerDelete]")

        AuthV4Impl.playerDelete(PlayerDeleteAuthListener(listener))
    }

    override fun connect(providerType: AuthV4.ProviderType, listener: AuthV4.Helper.AuthV4HelperListener) {
        LoggerImpl.i(AuthV4.Helper.TAG, "[connect] ProvideType : $providerType")

        // Only one connect may be in flight. The listener is stored first, because the result
        // reaches the caller through connectResult, not through the listener passed to
        // internalConnect.
        if (connectListener == null) {
            connectListener = listener
            internalConnect(providerType, ConnectAuthListener())
        } else {
            val code = ResultAPI.Code.AuthV4InProgressSignIn
            val result = ResultAPI(-3, code)
            listener.onAuthV4Helper(result, null)
        }
    }

    override fun disconnect(providerType: AuthV4.ProviderType, listener: AuthV4.Helper.AuthV4HelperListener) {
        LoggerImpl.i(AuthV4.Helper.TAG, "[disconnect] ProvideType : $providerType")

        AuthV4Impl.disconnect(providerType, DisconnectAuthListener(listener))
    }

    override fun syncAccount(providerType: AuthV4.ProviderType, listener: AuthV4.Helper.AuthV4HelperListener) {
        LoggerImpl.i(AuthV4.Helper.TAG, "[syncAccount] ProvideType : $providerType")

        // The public overload always uses NONE, so a conflict found during sync is reported to the
        // listener instead of being resolved automatically.
        syncAccount(providerType, AuthV4HelperResolveMode.NONE, listener)
    }

    override fun switchAccount(listener: AuthV4.Helper.AuthV4HelperListener) {
        LoggerImpl.i(AuthV4.Helper.TAG, "[switchAccount]")
        
        val conflictPlayerId = conflictPlayerInfo?.playerId

        // Both a missing conflict and a conflict player without an id give -1
        // AuthV4InvalidConflictInfo.
        if (!hasConflict() || conflictPlayerId == null) {
            val code = ResultAPI.Code.AuthV4InvalidConflictInfo
            val message = "Not conflicted."
            val result = ResultAPI(-1, code, message)
            listener.onAuthV4Helper(result, null)
            return
        }

        internalSwitchAccount(conflictPlayerId, listener)
    }

    override fun showConflict(listener: AuthV4.Helper.AuthV4HelperListener) {
        LoggerImpl.i(AuthV4.Helper.TAG, "[showConflict]")

        val targetProviderType = conflictProviderType

        // Needs both the conflict player and the provider type that caused the conflict; the type
        // is handed to the UI listener.
        if (!hasConflict() || targetProviderType == null) {
            val code = ResultAPI.Code.AuthV4InvalidConflictInfo
            val message = "Not conflicted."
            val result = ResultAPI(-1, code, message)
            listener.onAuthV4Helper(result, null)
            return
        }

        // A repeated call while the UI is open is ignored silently, so that caller's listener
        // never receives a result.
        if (isInProgressConflict) {
            LoggerImpl.w(AuthV4.Helper.TAG, "[showConflict] is in progress.")
            return
        }

        // Set before the launch, so a second call made while the activity is starting is already
        // blocked.
        isInProgressConflict = true
        HiveUiActivity.launch(HiveActivity.getRecentActivity(),
            ShowConflictActivityListener(targetProviderType, listener))
    }


    override fun showConflict(conflictData: AuthV4.Helper.ConflictSingleViewInfo, listener: AuthV4.Helper.AuthV4HelperListener) {
        LoggerImpl.iL(AuthV4.Helper.TAG, "[showConflict] ConflictSingleViewInfo : $conflictData")
        LoggerImpl.iR(AuthV4.Helper.TAG, "[showConflict] ConflictSingleViewInfo")

        val targetPlayerInfo = conflictPlayerInfo

        if (!hasConflict() || targetPlayerInfo == null) {
            val code = ResultAPI.Code.AuthV4InvalidConflictInfo
            val message = "Not conflicted."
            val result = ResultAPI(-1, code, message)
            listener.onAuthV4Helper(result, null)
            return
        }

        // A missing or empty player_id in the caller's data is filled with the stored conflict
        // player's id. This changes the map the caller passed in.
        if (conflictData.playerData["player_id"] == null || conflictData.playerData["player_id"] == "") {
            conflictData.playerData["player_id"] = targetPlayerInfo.playerId
        }

        // The data map, with player_id guaranteed, goes to the conflict selection; the outcome
        // reaches the caller through ShowConflictSelectionListener.
        AuthV4Impl.showConflictSelection(null, conflictData.playerData, ShowConflictSelectionListener(listener))
    }

    override fun resolveConflict(listener: AuthV4.Helper.AuthV4HelperListener) {
        LoggerImpl.i(AuthV4.Helper.TAG, "[resolveConflict]")

        if (!hasConflict()) {
            val code = ResultAPI.Code.AuthV4InvalidConflictInfo
            val message = "Not conflicted."
            val result = ResultAPI(-1, code, message)
            listener.onAuthV4Helper(result, null)
            return
        }

        internalResolveConflict(listener)
    }

    override fun showAchievements(listener: AuthV4.Helper.AuthV4HelperListener?) {
        LoggerImpl.i(AuthV4.Helper.TAG, "[showAchievements]")

        val showAchievementListener = ShowAchievementsAuthListener(listener)

        checkGoogleAccount(showAchievementListener)
    }

    override fun showLeaderboard(listener: AuthV4.Helper.AuthV4HelperListener?) {
        LoggerImpl.i(AuthV4.Helper.TAG, "[showLeaderboard]")

        val showLeaderboardListener = ShowLeaderboardAuthListener(listener)

        checkGoogleAccount(showLeaderboardListener)
    }

    override fun leaderboardsSubmitScore(leaderboardId: String, score: Long, listener: AuthV4.Helper.AuthV4HelperListener?) {
        LoggerImpl.i(AuthV4.Helper.TAG, "[leaderboardsSubmitScore] leaderboardId : $leaderboardId")

        // A null listener selects the ProviderGoogle overload without a callback.
        // achievementsReveal, achievementsUnlock and achievementsIncrement below follow the same
        // rule.
        if (listener == null) {
            ProviderGoogle.leaderboardsSubmitScore(leaderboardId, score)
        } else {
            ProviderGoogle.leaderboardsSubmitScore(leaderboardId, score, LeaderboardsSubmitScoreListener(listener))
        }
    }

    override fun achievementsReveal(achievementId: String, listener: AuthV4.Helper.AuthV4HelperListener?) {
        LoggerImpl.i(AuthV4.Helper.TAG, "[achievementsReveal] achievementId : $achievementId")

        if (listener == null) {
            ProviderGoogle.achievementsReveal(achievementId)
        } else {
            ProviderGoogle.achievementsReveal(achievementId, AchievementsRevealListener(listener))
        }
    }

    override fun achievementsUnlock(achievementId: String, listener: AuthV4.Helper.AuthV4HelperListener?) {
        LoggerImpl.i(AuthV4.Helper.TAG, "[achievementsUnlock] achievementId : $achievementId")

        if (listener == null) {
            ProviderGoogle.achievementsUnlock(achievementId)
        } else {
            ProviderGoogle.achievementsUnlock(achievementId, AchievementsUnlockListener(listener))
        }
    }

    override fun achievementsIncrement(incrementalAchievementId: String, value: Int, listener: AuthV4.Helper.AuthV4HelperListener?) {
        LoggerImpl.i(AuthV4.Helper.TAG, "[achievementsIncrement] achievementId : $incrementalAchievementId, value : $value")

        if (listener == null) {
            ProviderGoogle.achievementsIncrement(incrementalAchievementId, value)
        } else {
            ProviderGoogle.achievementsIncrement(incrementalAchievementId, value, AchievementsIncrementListener(listener))
        }
    }

    internal fun checkBlackListResult(result: ResultAPI, needImplicitLogin: Boolean) {
        LoggerImpl.d("[checkBlackListResult]")
        // Error code -17 ends the sign-in at once, passing the result to the pending sign-in
        // listener. Any other result continues to the implicit login, or to its failure when no
        // implicit login is wanted.
        if (result.errorCode == -17) {
            signInResult(result, null)
        } else {
            if (needImplicitLogin) {
                implicitLogin()
            } else {
                processImplicitLoginFailure()
            }
        }
    }

    private fun processImplicitLoginFailure() {
        LoggerImpl.i(AuthV4.Helper.TAG, "[processImplicitLoginFailure]")

        // Persists the flag and writes the properties, so every later implicitLogin sees true and
        // skips the Google attempt. After one failure, the caller must always sign in explicitly.
        Property.INSTANCE.setValue("authv4.implified_signed_in_ever", java.lang.Boolean.toString(true))
        Property.INSTANCE.writeProperties()

        val code = ResultAPI.Code.AuthV4HelperImplifiedLoginFail
        // -9 AuthV4HelperImplifiedLoginFail goes to the pending sign-in listener with a null
        // player, telling the caller to start an explicit sign-in.
        val result = ResultAPI(-9, code, "Need explicit login.")
        signInResult(result, null)
    }

    private fun implicitLogin() {
        LoggerImpl.i(AuthV4.Helper.TAG, "[implicitLogin]")

        // A missing property defaults to the string "false", so a fresh install reads false and
        // may try the implicit Google sign-in.
        val isImplifiedSignedInEver = java.lang.Boolean.parseBoolean(Property.INSTANCE.getValue("authv4.implified_signed_in_ever", java.lang.Boolean.toString(false)))

        // The Google sign-in is tried only when GOOGLE is in the IDP list and the flag is still
        // false. For example, GOOGLE listed with the flag true, or GOOGLE not listed at all, both
        // end in the -9 failure.
        if (!isSupportedGoogleSignInIdp() || isImplifiedSignedInEver) {
            processImplicitLoginFailure()
        } else {
            internalImplicitLogin()
        }
    }

    private fun checkProvider(providerType: AuthV4.ProviderType, currentProviderInfo: AuthV4.ProviderInfo, playerInfo: AuthV4.PlayerInfo, listener: AuthV4.Helper.AuthV4HelperListener) {
        LoggerImpl.dL(AuthV4.Helper.TAG, "[checkProvider] ProviderType : $providerType\nProviderInfo : $currentProviderInfo\nPlayerInfo : $playerInfo")
        LoggerImpl.dR(AuthV4.Helper.TAG, "[checkProvider] ProviderType : $providerType\nProviderInfo : $currentProviderInfo\nPlayerInfo : ${playerInfo.playerId}")

        // CheckProviderListener keeps the current provider info, player and provider type, so the
        // result of AuthV4Impl.checkProvider can be compared against them before the listener is
        // called.
        AuthV4Impl.checkProvider(providerType, CheckProviderListener(currentProviderInfo, playerInfo, providerType, listener))
    }

    internal fun handleHiveConflict(conflictPlayer: AuthV4.PlayerInfo?, resolveMode: AuthV4HelperResolveMode, result: ResultAPI, listener: AuthV4.Helper.AuthV4HelperListener) {
        LoggerImpl.iL(AuthV4.Helper.TAG, "[handleHiveConflict] PlayerInfo : ${conflictPlayer ?: "conflictPlayer is null"}\nResolveMode : $resolveMode\nResultAPI : $result")
        LoggerImpl.iR(AuthV4.Helper.TAG, "[handleHiveConflict] PlayerInfo : ${conflictPlayer?.playerId ?: "conflictPlayer is null"}\nResolveMode : $resolveMode\nResultAPI : $result")

        // NONE hands the result and conflict player straight back. SELECT opens the conflict UI,
        // and SWITCH switches to the stored conflict player; both of these depend on
        // conflictPlayerInfo having been set beforehand.
        when (resolveMode) {
            AuthV4HelperLegacy.AuthV4HelperResolveMode.NONE -> {
                listener.onAuthV4Helper(result, conflictPlayer)
            }
            AuthV4HelperLegacy.AuthV4HelperResolveMode.SELECT -> {
                showConflict(SelectConflictListener(listener))
            }
            AuthV4HelperLegacy.AuthV4HelperResolveMode.SWITCH -> {
                switchAccount(SwitchConflictListener(listener))
            }
        }
    }

    internal fun syncAccount(providerType: AuthV4.ProviderType, resolveMode: AuthV4HelperResolveMode, listener: AuthV4.Helper.AuthV4HelperListener) {
        LoggerImpl.i(AuthV4.Helper.TAG, "[syncAccount] ProviderType : $providerType\nResolveMode : $resolveMode")

        // Fails with -7 when AuthV4 is not set up, or -9 when no player is stored, before any
        // provider lookup.
        val syncStatusResult = syncAccountStatus(providerType)
        if (syncStatusResult.isFailure) {
            listener.onAuthV4Helper(syncStatusResult, null)
            return
        }

        val currentPlayerInfo = currentPlayer()
        // AUTO is not a stored provider key, so it is mapped to GOOGLE. For example,
        // syncAccount(AUTO, ...) looks up and checks the GOOGLE entry of the current player.
        val resultProviderType = if (providerType == AuthV4.ProviderType.AUTO) AuthV4.ProviderType.GOOGLE else providerType
        val currentProviderInfo = getProviderInfo(currentPlayerInfo, resultProviderType)

        // A player without an entry for the requested provider gets -2
        // AuthV4NotSupportedProviderType, together with the current player.
        if (currentProviderInfo == null || currentPlayerInfo == null) {
            val code = ResultAPI.Code.AuthV4NotSupportedProviderType
            val message = "Connected provider not found"
            val result = ResultAPI(-2, code, message)
            listener.onAuthV4Helper(result, currentPlayerInfo)
            return
        }

        checkProvider(resultProviderType, currentProviderInfo, currentPlayerInfo, SyncAccountListener(listener))
    }

    private fun checkGoogleAccount(listener: AuthV4.Helper.AuthV4HelperListener) {
        LoggerImpl.i(AuthV4.Helper.TAG, "[checkGoogleAccount]")

        val syncResult = syncAccountStatus(AuthV4.ProviderType.GOOGLE)
        // Uses the same setup and signed-in checks as syncAccount, and also requires GOOGLE in the
        // IDP list (-2 AuthV4GoogleNotSupported).
        if (!syncResult.isSuccess) {
            listener.onAuthV4Helper(syncResult, null)
            return
        }

        if (!isSupportedGoogleSignInIdp()) {
            val errorCode = ResultAPI.Code.AuthV4GoogleNotSupported
            listener.onAuthV4Helper(ResultAPI(-2, errorCode), null)
            return
        }

        val googleAccountHelper = GoogleAccountHelperListener(listener)

        // Four cases. If the player already has Google linked, it syncs with SELECT when the
        // Google module has a current account, or logs into Google first. If Google is not linked,
        // it connects Google when an account exists, or logs in first and then connects.
        if (getGoogleProviderInfo(currentPlayer()) != null) {
            // The cast is safe, so a missing or differently typed module gives null and is treated
            // the same as having no current account.
            val googleSignIn = HiveModuleManager.getHiveModule(ProviderGoogleSignIn::class.java.name) as? ProviderGoogleSignIn

            if (googleSignIn?.currentAccount != null) {
                syncAccount(AuthV4.ProviderType.GOOGLE, AuthV4HelperResolveMode.SELECT, googleAccountHelper)
            } else {
                AuthV4ProviderAdapter.login(AuthV4.ProviderType.GOOGLE, GoogleLoginListener(googleAccountHelper, listener))
            }
        } else {
            val googleSignIn = HiveModuleManager.getHiveModule(ProviderGoogleSignIn::class.java.name) as? ProviderGoogleSignIn

            if (googleSignIn?.currentAccount != null) {
                internalConnect(AuthV4.ProviderType.GOOGLE, googleAccountHelper)
            } else {
                AuthV4ProviderAdapter.login(AuthV4.ProviderType.GOOGLE, GoogleConnectLoginListener(googleAccountHelper, listener))
            }
        }
    }

    internal fun getGoogleProviderInfo(playerInfo: AuthV4.PlayerInfo?): AuthV4.ProviderInfo? {
        LoggerImpl.iL(AuthV4.Helper.TAG, "[getGoogleProviderInfo] PlayerInfo : ${playerInfo ?: "playerInfo is null"}")
        LoggerImpl.iR(AuthV4.Helper.TAG, "[getGoogleProviderInfo] PlayerInfo : ${playerInfo?.playerId ?: "playerInfo is null"}")

        return getProviderInfo(playerInfo, AuthV4.ProviderType.GOOGLE)
    }

    private fun hasConflict(): Boolean {
        LoggerImpl.i(AuthV4.Helper.TAG, "[hasConflict]")
        // Only the conflict player is tested. A conflict whose provider type is null still counts
        // here, and showConflict then rejects it separately.
        return conflictPlayerInfo != null
    }

    internal fun cleanUpConflictInfo() {
        LoggerImpl.i(AuthV4.Helper.TAG, "[cleanUpConflictInfo]")
        conflictPlayerInfo = null
        conflictProviderType = null
    }

    private fun getProviderInfo(playerInfo: AuthV4.PlayerInfo?, providerType: AuthV4.ProviderType): AuthV4.ProviderInfo? {
        LoggerImpl.iL(AuthV4.Helper.TAG, "[getProviderInfo] PlayerInfo : $playerInfo\nProviderType : $providerType")
        LoggerImpl.iR(AuthV4.Helper.TAG, "[getProviderInfo] PlayerInfo : ${playerInfo?.playerId}\nProviderType : $providerType")

        // Scans the keys and returns the value of the first key equal to providerType. A null
        // player or no matching key gives null.
        playerInfo?.let {
            for (key in it.providerInfoData.keys) {
                if (providerType == key) {
                    return it.providerInfoData[key]
                }
            }
        }

        return null
    }

    /**
     * The provider info is stored under its own providerType. A null providerInfo gives a player
     * with only the id and no provider entries.
     */
    internal fun createPlayer(playerId: Long, providerInfo: AuthV4.ProviderInfo?): AuthV4.PlayerInfo {
        LoggerImpl.iL(AuthV4.Helper.TAG, "[createPlayer] PlayerId : $playerId\nProviderInfo : ${providerInfo ?: "providerInfo is null"}")
        LoggerImpl.iR(AuthV4.Helper.TAG, "[createPlayer]")

        val playerInfo = AuthV4.PlayerInfo()
        playerInfo.playerId = playerId

        providerInfo?.let {
            playerInfo.providerInfoData[it.providerType] = it
        }

        return playerInfo
    }

    internal fun currentPlayer(): AuthV4.PlayerInfo? {
        LoggerImpl.i(AuthV4.Helper.TAG, "[currentPlayer]")

        return AuthV4Account.readPlayerInfo()
    }

    internal fun internalConnect(providerType: AuthV4.ProviderType, listener: AuthV4.Helper.AuthV4HelperListener) {
        LoggerImpl.i(AuthV4.Helper.TAG, "[internalConnect] ProviderType : $providerType")

        // The player is read before the connect starts, so InternalConnectListener receives the
        // state as it was before the connect call.
        val playerInfo = currentPlayer()
        AuthV4Impl.connect(providerType, InternalConnectListener(listener, playerInfo, providerType))
    }

    internal fun internalSignOut(listener: AuthV4.Helper.AuthV4HelperListener) {
        LoggerImpl.i(AuthV4.Helper.TAG, "[internalSignOut]")

        AuthV4Impl.signOut(InternalSignOutListener(listener))
    }

    private fun internalResolveConflict(listener: AuthV4.Helper.AuthV4HelperListener) {
        LoggerImpl.i(AuthV4.Helper.TAG, "[internalResolveConflict]")

        AuthV4Impl.resolveConflict(InternalResolveConflictListener(listener))
    }

    private fun internalSwitchAccount(conflictPlayerId: Long, listener: AuthV4.Helper.AuthV4HelperListener) {
        LoggerImpl.i(AuthV4.Helper.TAG, "[internalSwitchAccount]")

        AuthV4Impl.selectConflict(conflictPlayerId, InternalSwitchAccountListener(listener))
    }

    private fun internalImplicitLogin() {
        LoggerImpl.i(AuthV4.Helper.TAG, "[internalImplicitLogin]")

        AuthV4Impl.signIn(AuthV4.ProviderType.GOOGLE, InternalImplicitLoginListener())
    }

    private fun syncAccountStatus(providerType: AuthV4.ProviderType): ResultAPI {
        LoggerImpl.i(AuthV4.Helper.TAG, "[syncAccountStatus] ProviderType : $providerType")

        // -7 AuthV4NotInitialized takes priority: without setup, the stored player is not even
        // read.
        if (!AuthV4Impl.isSetup) {
            LoggerImpl.w(AuthV4.Helper.TAG, "Need AuthV4 setup first")
            return ResultAPI(-7, ResultAPI.Code.AuthV4NotInitialized)
        }

        val lastLoginPlayer = AuthV4Account.readPlayerInfo()

        if (lastLoginPlayer == null) {
            LoggerImpl.w(AuthV4.Helper.TAG, "User not authorized.")
            return ResultAPI(-9, ResultAPI.Code.AuthV4SigninFirst)
        }

        // A default ResultAPI is returned when both checks pass; callers test it with isSuccess or
        // isFailure.
        return ResultAPI()
    }

    private fun createOnActivityStartListener(): OnActivityLifecycle {
        return ActivityStartListener()
    }

    private fun signInStatus(): ResultAPI {
        LoggerImpl.i(AuthV4.Helper.TAG, "[signInStatus]")

        if (!AuthV4Impl.isSetup) {
            val code = ResultAPI.Code.AuthV4NotInitialized
            val message = "[SignIn] Need AuthV4 setup first"
            LoggerImpl.w(AuthV4.Helper.TAG, message)
            return ResultAPI(-7, code, message)
        }

        // A stored player means someone is already signed in, so a new helper sign-in is refused
        // with -1.
        if (currentPlayer() != null) {
            return ResultAPI(-1, ResultAPI.Code.AuthV4AlreadyAuthorized)
        }

        return ResultAPI()
    }

    private fun isSupportedGoogleSignInIdp(): Boolean {
        // True only when the IDP list from AuthV4Impl contains GOOGLE. Both the implicit login and
        // the Google game-service paths require this.
        return AuthV4Impl.getIdpList().contains(AuthV4.ProviderType.GOOGLE)
    }

    internal fun signInResult(result: ResultAPI, currentPlayerInfo: AuthV4.PlayerInfo?) {
        LoggerImpl.iL(AuthV4.Helper.TAG, "[signInResult] ResultAPI : $result\nPlayerInfo : $currentPlayerInfo")
        LoggerImpl.iR(AuthV4.Helper.TAG, "[signInResult] ResultAPI : $result\nPlayerInfo : ${currentPlayerInfo?.playerId}")

        // The lifecycle listener is registered only on success; a failed sign-in leaves nothing
        // for signOut to remove.
        if (result.isSuccess) {
            HiveActivity.registerHiveActivityLifecycleListeners(onActivityStartListener)
        }

        //리스너 살려두고 결과. 리스너 해제 해줌
        signInListener?.onAuthV4Helper(result, currentPlayerInfo)
        // Cleared only after the callback returns. A signIn called from inside that callback still
        // sees the old listener and gets -3.
        signInListener = null
    }

    internal fun connectResult(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
        LoggerImpl.iL(AuthV4.Helper.TAG, "[connectResult] ResultAPI : $result\nPlayerInfo : $playerInfo")
        LoggerImpl.iR(AuthV4.Helper.TAG, "[connectResult] ResultAPI : $result\nPlayerInfo : ${playerInfo?.playerId}")

        // Same pattern as signInResult: the pending connect caller is notified once and then
        // released, which lets a new connect proceed.
        connectListener?.onAuthV4Helper(result, playerInfo)
        connectListener = null
    }

    /**
     * Chooses what handleHiveConflict does with a conflict. The int value gives each mode a
     * numeric form that findValue can map back.
     */
    enum class AuthV4HelperResolveMode private constructor(val value: Int) {
        NONE(1),
        SELECT(2),
        SWITCH(3);

        /**
         * Decimal form of value, for example SELECT gives "2".
         */
        val stringValue: String
            get() = this.value.toString()

        companion object {

            // Linear search over the modes. An unknown number such as 4 or 0 returns null, not a
            // default mode.
            fun findValue(value: Int): AuthV4HelperResolveMode? {
                for (mode in values()) {
                    if (mode.value == value) {
                        return mode
                    }
                }
                return null
            }
        }
    }
}
