package com.galvivo

import com.galvivo.authv4.helper.AuthV4Helper
import com.galvivo.authv4.helper.AuthV4HelperLegacy
import com.galvivo.base.DataModel
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HiveAuthV4

/**
 * Sign-in of the game's player (AuthV4): setup, sign-in with a guest account or an IdP, connecting IdPs,
 * conflicts between players, profile, maintenance and blacklist checks, terms. Implemented by the
 * HiveAuthV4 module (authv4.AuthV4Impl); Helper hands on to authv4.helper.AuthV4HelperLegacy.
 */
object AuthV4 {

    @JvmStatic
    val TAG: String = AuthV4::class.java.simpleName

    /**
     * The module is looked up again on every access. The cast is `as?`, so a registered module
     * that does not implement HiveAuthV4 counts as missing too.
     */
    private val authV4: HiveAuthV4?
        get() = HiveModuleManager.getHiveModule(HiveAuthV4::class.java.name) as? HiveAuthV4

    /**
     * Without the module, every listener gets this result: -13, CommonLibraryMissing, naming
     * HiveAuthV4.
     */
    private fun missing() = ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "HiveAuthV4")

    /**
     * Logs the call and its return around the work. It runs [block] with the module when there is
     * one, and runs [absent] otherwise.
     */
    private inline fun call(args: String, block: (HiveAuthV4) -> Unit, absent: () -> Unit) {
        LoggerImpl.apiCalledLog(TAG, args)
        // `absent` runs only when the module is null. This holds because `block` returns Unit,
        // which is never null. If a block ever returned a nullable value, `absent` could run after
        // it as well.
        authV4?.let(block) ?: absent()
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /** age gate of the signed-in player (under 13), as the server's policy says */
    val ageGateU13: Boolean
        get() = authV4?.ageGateU13 ?: false

    /**
     * Without the module, setup reports no auto sign-in, no did and an empty IdP list.
     */
    @JvmStatic
    fun setup(listener: AuthV4SetupListener) =
        call("", { it.setup(listener) }) { listener.onAuthV4Setup(missing(), false, null, ArrayList()) }

    @JvmStatic
    fun signIn(providerType: ProviderType, listener: AuthV4SignInListener) =
        call("providerType = $providerType", { it.signIn(providerType, listener) }) { listener.onAuthV4SignIn(missing(), null) }

    @JvmStatic
    fun signInWithAuthKey(authKey: String, listener: AuthV4SignInListener) =
        call("", { it.signInWithAuthKey(authKey, listener) }) { listener.onAuthV4SignIn(missing(), null) }

    @JvmStatic
    fun signOut(listener: AuthV4SignOutListener) =
        call("", { it.signOut(listener) }) { listener.onAuthV4SignOut(missing()) }

    @JvmStatic
    fun playerDelete(listener: AuthV4SignOutListener) =
        call("", { it.playerDelete(listener) }) { listener.onAuthV4SignOut(missing()) }

    @JvmStatic
    fun connect(providerType: ProviderType, listener: AuthV4ConnectListener) =
        call("providerType = $providerType", { it.connect(providerType, listener) }) { listener.onAuthV4Connect(missing(), null) }

    @JvmStatic
    fun connectWithAuthKey(authKey: String, listener: AuthV4ConnectListener) =
        call("", { it.connectWithAuthKey(authKey, listener) }) { listener.onAuthV4Connect(missing(), null) }

    @JvmStatic
    fun disconnect(providerType: ProviderType, listener: AuthV4DisconnectListener) =
        call("providerType = $providerType", { it.disconnect(providerType, listener) }) { listener.onAuthV4Disconnect(missing()) }

    @JvmStatic
    fun disconnectWithName(providerName: String, listener: AuthV4DisconnectListener) =
        call("providerName = $providerName", { it.disconnectWithName(providerName, listener) }) { listener.onAuthV4Disconnect(missing()) }

    @JvmStatic
    fun selectConflict(selectedPlayerId: Long, listener: AuthV4SignInListener) =
        call("selectedPlayerId = $selectedPlayerId", { it.selectConflict(selectedPlayerId, listener) }) { listener.onAuthV4SignIn(missing(), null) }

    /**
     * Without the module this is false. Unlike the calls above, nothing is logged.
     */
    @JvmStatic
    fun isAutoSignIn(): Boolean = authV4?.isAutoSignIn ?: false

    /**
     * This is null without the module, and nothing is logged.
     */
    @JvmStatic
    fun getPlayerInfo(): PlayerInfo? = authV4?.getPlayerInfo()

    @JvmStatic
    fun getProfile(playerIdList: ArrayList<Long>, listener: AuthV4GetProfileListener) =
        call("playerIdList = $playerIdList", { it.getProfile(playerIdList, listener) }) { listener.onAuthV4GetProfile(missing(), null) }

    @JvmStatic
    fun showSignIn(listener: AuthV4SignInListener) =
        call("", { it.showSignIn(listener) }) { listener.onAuthV4SignIn(missing(), null) }

    @JvmStatic
    fun showConflictSelection(currentPlayerData: Map<String, Any?>?, conflictPlayerData: Map<String, Any?>?, listener: AuthV4SignInListener) =
        call("", { it.showConflictSelection(currentPlayerData, conflictPlayerData, listener) }) { listener.onAuthV4SignIn(missing(), null) }

    @JvmStatic
    fun showProfile(playerId: Long, listener: AuthV4ShowProfileListener) =
        call("playerId = $playerId", { it.showProfile(playerId, listener) }) { listener.onAuthV4ShowProfile(missing()) }

    @JvmStatic
    fun showInquiry(listener: AuthV4ShowInquiryListener) =
        call("", { it.showInquiry(listener) }) { listener.onAuthV4ShowInquiry(missing()) }

    @JvmStatic
    fun showMyInquiry(listener: AuthV4ShowMyInquiryListener) =
        call("", { it.showMyInquiry(listener) }) { listener.onAuthV4ShowMyInquiry(missing()) }

    @JvmStatic
    fun showChatbotInquiry(additionalInfo: String, listener: AuthV4ShowChatbotInquiryListener) =
        call("additionalInfo = $additionalInfo", { it.showChatbotInquiry(additionalInfo, listener) }) { listener.onAuthV4ShowChatbotInquiry(missing()) }

    @JvmStatic
    fun showTerms(listener: AuthV4ShowTermsListener) =
        call("", { it.showTerms(listener) }) { listener.onAuthV4ShowTerms(missing()) }

    @JvmStatic
    fun showAdultConfirm(listener: AuthV4AdultConfirmListener) =
        call("", { it.showAdultConfirm(listener) }) { listener.onAuthV4AdultConfirm(missing()) }

    @JvmStatic
    fun checkProvider(providerType: ProviderType, listener: AuthV4CheckProviderListener) =
        call("providerType = $providerType", { it.checkProvider(providerType, listener) }) { listener.onDeviceProviderInfo(missing(), null) }

    @JvmStatic
    fun checkMaintenance(isShow: Boolean, listener: AuthV4MaintenanceListener) =
        call("isShow = $isShow", { it.checkMaintenance(isShow, listener) }) { listener.onAuthV4Maintenance(missing(), null) }

    @JvmStatic
    fun checkBlacklist(isShow: Boolean, listener: AuthV4MaintenanceListener) =
        call("isShow = $isShow", { it.checkBlacklist(isShow, listener) }) { listener.onAuthV4Maintenance(missing(), null) }

    /** the listener told when the IdP account signed in on the device changes (the check-provider listener) */
    @JvmStatic
    fun setProviderChangedListener(listener: AuthV4CheckProviderListener?) =
        call("listener = $listener", { it.checkProviderListener = listener }) {}

    /**
     * Without the module this does nothing, and no callback is made.
     */
    @JvmStatic
    fun resetAgreement() = call("", { it.resetAgreement() }) {}

    @JvmStatic
    fun getProviderFriendsList(providerType: ProviderType, listener: AuthV4ProviderFriendsListener) =
        call("providerType = $providerType", { it.getProviderFriendsList(providerType, listener) }) {
            // The failure still carries the type that was asked for, with an empty map of friends.
            listener.onGetProviderFriendsList(missing(), providerType, HashMap())
        }

    @JvmStatic
    fun resolveConflict(listener: AuthV4ResolveConflictListener) =
        call("", { it.resolveConflict(listener) }) { listener.onAuthV4ResolveConflict(missing()) }

    @JvmStatic
    fun showDeviceManagement(listener: AuthV4ShowDeviceManagementListener) =
        call("", { it.showDeviceManagement(listener) }) { listener.onAuthV4ShowDeviceManagement(missing()) }

    @JvmStatic
    fun refreshAccessToken(listener: AuthV4RefreshAccessTokenListener) =
        call("", { it.refreshAccessToken(listener) }) { listener.onAuthV4RefreshAccessToken(missing(), null) }

    /** the texts of the permission notice, from permission.PermissionImpl */
    fun requestPermissionViewData(listener: Permission.PermissionViewDataListener) {
        // This goes straight to PermissionImpl rather than through the HiveAuthV4 module, so it
        // works without that module.
        LoggerImpl.apiCalledLog(TAG, "")
        @Suppress("DEPRECATION")
        com.galvivo.permission.PermissionImpl.requestPermissionViewData(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /** the helper: sign-in, connect and conflict flows with the decisions taken for the game */
    object Helper {
        @JvmStatic
        val TAG: String = "AuthV4Helper"

        /**
         * The helper is always AuthV4HelperLegacy. The calls below neither log nor check for the
         * HiveAuthV4 module.
         */
        private val helper: AuthV4Helper get() = AuthV4HelperLegacy

        fun syncAccount(providerType: ProviderType, listener: AuthV4HelperListener) = helper.syncAccount(providerType, listener)

        fun signIn(listener: AuthV4HelperListener) = helper.signIn(listener)

        fun signOut(listener: AuthV4HelperListener) = helper.signOut(listener)

        fun playerDelete(listener: AuthV4HelperListener) = helper.playerDelete(listener)

        fun connect(providerType: ProviderType, listener: AuthV4HelperListener) = helper.connect(providerType, listener)

        fun disconnect(providerType: ProviderType, listener: AuthV4HelperListener) = helper.disconnect(providerType, listener)

        fun showConflict(listener: AuthV4HelperListener) = helper.showConflict(listener)

        fun showConflict(conflictData: ConflictSingleViewInfo, listener: AuthV4HelperListener) = helper.showConflict(conflictData, listener)

        fun switchAccount(listener: AuthV4HelperListener) = helper.switchAccount(listener)

        fun resolveConflict(listener: AuthV4HelperListener) = helper.resolveConflict(listener)

        fun showAchievements(listener: AuthV4HelperListener?) = helper.showAchievements(listener)

        fun showLeaderboard(listener: AuthV4HelperListener?) = helper.showLeaderboard(listener)

        @JvmOverloads
        fun leaderboardsSubmitScore(leaderboardId: String, score: Long, listener: AuthV4HelperListener? = null) =
            helper.leaderboardsSubmitScore(leaderboardId, score, listener)

        @JvmOverloads
        fun achievementsReveal(achievementId: String, listener: AuthV4HelperListener? = null) = helper.achievementsReveal(achievementId, listener)

        @JvmOverloads
        fun achievementsUnlock(achievementId: String, listener: AuthV4HelperListener? = null) = helper.achievementsUnlock(achievementId, listener)

        @JvmOverloads
        fun achievementsIncrement(incrementalAchievementId: String, value: Int, listener: AuthV4HelperListener? = null) =
            helper.achievementsIncrement(incrementalAchievementId, value, listener)

        /** the IdPs the server offers this game (known after setup) */
        fun getIdpList(): ArrayList<ProviderType> = ArrayList(AuthV4.authV4?.getIdpList() ?: emptyList())

        fun interface AuthV4HelperListener {
            fun onAuthV4Helper(result: ResultAPI, playerInfo: PlayerInfo?)
        }

        /** the conflicting player shown in the single conflict view, with the game's data on it */
        class ConflictSingleViewInfo(playerId: Long) : DataModel() {
            /**
             * The data always starts with "player_id"; setGameData adds "game_data".
             */
            val playerData: MutableMap<String, Any?> = mutableMapOf("player_id" to playerId)

            fun setGameData(gameData: Map<String, Any?>) {
                // A second call replaces the earlier game data. The map is kept by reference, so
                // later changes to the caller's map show here.
                playerData["game_data"] = gameData
            }
        }
    }

    /** the IdPs; [value] is the IdP id the server uses, [index] the number the engine gets */
    enum class ProviderType(val value: String, val index: Int) {
        /**
         * [index] is not the ordinal: 5, 11 and 13 are skipped and AUTO is 99. Keep each number as
         * it is when adding or reordering entries.
         */
        GUEST("guest", 0),
        HIVE("hive", 1),
        FACEBOOK("facebook", 2),
        GOOGLE("google", 3),
        QQ("qq", 4),
        VK("vk", 6),
        WECHAT("wechat", 7),
        APPLE("apple", 8),
        SIGNIN_APPLE("signinapple", 9),
        LINE("line", 10),
        WEVERSE("weverse", 12),
        GOOGLE_PLAY_GAMES("googleplaygames", 14),
        HUAWEI("huawei", 15),
        STEAM("steam", 16),
        X("x", 17),
        TELEGRAM("telegram", 18),
        /**
         * ProviderInfo uses AUTO for IdP ids that match no entry here.
         */
        AUTO("auto", 99);

        companion object {
            /**
             * The match ignores case, so "Google" gives GOOGLE. An unknown id or null gives null.
             */
            fun getProviderType(idpId: String?): ProviderType? = values().firstOrNull { it.value.equals(idpId, ignoreCase = true) }
        }
    }

    /** an IdP account: known types by [providerType], others by their IdP id ([providerName]) */
    class ProviderInfo private constructor(val providerType: ProviderType, val providerName: String, var providerUserId: String?) : DataModel() {
        /**
         * The user id starts as "", not null.
         */
        constructor(providerType: ProviderType) : this(providerType, providerType.value, "")
        constructor(providerType: ProviderType, providerUserId: String) : this(providerType, providerType.value, providerUserId)
        /**
         * An unknown id becomes AUTO, with the id kept as [providerName]. The name keeps the case
         * it was given in, so "Google" gives GOOGLE with name "Google".
         */
        constructor(idpId: String, providerUserId: String) : this(ProviderType.getProviderType(idpId) ?: ProviderType.AUTO, idpId, providerUserId)

        var providerAppId: String? = null
        var providerEmail: String = ""
    }

    open class ProfileInfo : DataModel() {
        /**
         * This stays 0 until it is set.
         */
        var playerId: Long = 0
        var playerName: String = ""
        var playerImageUrl: String = ""
    }

    class PlayerInfo : ProfileInfo() {
        var playerToken: String = ""
        var did: String = ""
        var accessToken: String = ""
        /**
         * Entries keep the order they were put in, with one entry per type. Accounts without a
         * known type go in customProviderInfoData, keyed by name.
         */
        val providerInfoData: MutableMap<ProviderType, ProviderInfo> = LinkedHashMap()
        val customProviderInfoData: MutableMap<String, ProviderInfo> = LinkedHashMap()
    }

    enum class AuthV4MaintenanceActionType(val value: Int) {
        OPEN_URL(1),
        EXIT(2),
        DONE(3);

        companion object {
            /**
             * An unknown code gives null.
             */
            fun findValue(value: Int): AuthV4MaintenanceActionType? = values().firstOrNull { it.value == value }
        }
    }

    class AuthV4MaintenanceExtraButton(val action: AuthV4MaintenanceActionType, val url: String, val button: String) : DataModel()

    /** a maintenance, update or blacklist notice; [type] 2 is an app update */
    class AuthV4MaintenanceInfo @JvmOverloads constructor(
        val type: Int,
        val title: String,
        val message: String,
        val button: String,
        val action: AuthV4MaintenanceActionType,
        val url: String,
        val remainingTime: Int,
        val startDate: String,
        val endDate: String,
        val exButtons: ArrayList<AuthV4MaintenanceExtraButton>? = null,
    ) : DataModel() {
        /**
         * These stay "" unless the second constructor is used.
         */
        var customerButton: String = ""
        var customerLink: String = ""

        /**
         * This form always has [type] 0 and no extra buttons, and it sets the customer button and
         * link.
         */
        constructor(
            title: String, message: String, button: String, action: AuthV4MaintenanceActionType, url: String, remainingTime: Int,
            startDate: String, endDate: String, customerButton: String, customerLink: String,
        ) : this(0, title, message, button, action, url, remainingTime, startDate, endDate) {
            this.customerButton = customerButton
            this.customerLink = customerLink
        }
    }

    fun interface AuthV4SetupListener {
        fun onAuthV4Setup(result: ResultAPI, isAutoSignIn: Boolean, did: String?, providerTypeList: ArrayList<ProviderType>)
    }

    fun interface AuthV4SignInListener {
        fun onAuthV4SignIn(result: ResultAPI, playerInfo: PlayerInfo?)
    }

    fun interface AuthV4SignOutListener {
        fun onAuthV4SignOut(result: ResultAPI)
    }

    fun interface AuthV4ConnectListener {
        fun onAuthV4Connect(result: ResultAPI, conflictPlayer: PlayerInfo?)
    }

    fun interface AuthV4DisconnectListener {
        fun onAuthV4Disconnect(result: ResultAPI)
    }

    fun interface AuthV4GetProfileListener {
        fun onAuthV4GetProfile(result: ResultAPI, profileInfoList: ArrayList<ProfileInfo>?)
    }

    fun interface AuthV4ShowProfileListener {
        fun onAuthV4ShowProfile(result: ResultAPI)
    }

    fun interface AuthV4ShowInquiryListener {
        fun onAuthV4ShowInquiry(result: ResultAPI)
    }

    fun interface AuthV4ShowMyInquiryListener {
        fun onAuthV4ShowMyInquiry(result: ResultAPI)
    }

    fun interface AuthV4ShowChatbotInquiryListener {
        fun onAuthV4ShowChatbotInquiry(result: ResultAPI)
    }

    fun interface AuthV4ShowTermsListener {
        fun onAuthV4ShowTerms(result: ResultAPI)
    }

    fun interface AuthV4AdultConfirmListener {
        fun onAuthV4AdultConfirm(result: ResultAPI)
    }

    fun interface AuthV4CheckProviderListener {
        fun onDeviceProviderInfo(result: ResultAPI, providerInfo: ProviderInfo?)
    }

    fun interface AuthV4MaintenanceListener {
        fun onAuthV4Maintenance(result: ResultAPI, maintenanceInfo: ArrayList<AuthV4MaintenanceInfo>?)
    }

    fun interface AuthV4ProviderFriendsListener {
        fun onGetProviderFriendsList(result: ResultAPI, providerType: ProviderType, providerUserIdList: Map<String, Long>)
    }

    fun interface AuthV4ResolveConflictListener {
        fun onAuthV4ResolveConflict(result: ResultAPI)
    }

    fun interface AuthV4ShowDeviceManagementListener {
        fun onAuthV4ShowDeviceManagement(result: ResultAPI)
    }

    fun interface AuthV4RefreshAccessTokenListener {
        fun onAuthV4RefreshAccessToken(result: ResultAPI, accessToken: String?)
    }
}
