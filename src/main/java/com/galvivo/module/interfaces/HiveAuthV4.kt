package com.galvivo.module.interfaces

import com.galvivo.AuthV4
import com.galvivo.module.HiveModule

/** the AuthV4 module: what the AuthV4 facade hands on */
interface HiveAuthV4 : HiveModule {
    val isSetup: Boolean
    val isAutoSignIn: Boolean
    val ageGateU13: Boolean
    var checkProviderListener: AuthV4.AuthV4CheckProviderListener?

    fun setup(listener: AuthV4.AuthV4SetupListener)
    fun signIn(providerType: AuthV4.ProviderType, listener: AuthV4.AuthV4SignInListener)
    fun signInWithAuthKey(authKey: String, listener: AuthV4.AuthV4SignInListener)
    fun signOut(listener: AuthV4.AuthV4SignOutListener)
    fun playerDelete(listener: AuthV4.AuthV4SignOutListener)
    fun connect(providerType: AuthV4.ProviderType, listener: AuthV4.AuthV4ConnectListener)
    fun connectWithAuthKey(authKey: String, listener: AuthV4.AuthV4ConnectListener)
    fun disconnect(providerType: AuthV4.ProviderType, listener: AuthV4.AuthV4DisconnectListener)
    fun disconnectWithName(providerName: String, listener: AuthV4.AuthV4DisconnectListener)
    fun selectConflict(selectedPlayerId: Long, listener: AuthV4.AuthV4SignInListener)
    fun getPlayerInfo(): AuthV4.PlayerInfo?
    fun getProfile(playerIdList: ArrayList<Long>, listener: AuthV4.AuthV4GetProfileListener)
    fun showSignIn(listener: AuthV4.AuthV4SignInListener)
    fun showConflictSelection(currentPlayerData: Map<String, Any?>?, conflictPlayerData: Map<String, Any?>?, listener: AuthV4.AuthV4SignInListener)
    fun showProfile(playerId: Long, listener: AuthV4.AuthV4ShowProfileListener)
    fun showInquiry(listener: AuthV4.AuthV4ShowInquiryListener)
    fun showMyInquiry(listener: AuthV4.AuthV4ShowMyInquiryListener)
    fun showChatbotInquiry(additionalInfo: String, listener: AuthV4.AuthV4ShowChatbotInquiryListener)
    fun showTerms(listener: AuthV4.AuthV4ShowTermsListener)
    fun showAdultConfirm(listener: AuthV4.AuthV4AdultConfirmListener)
    fun checkProvider(providerType: AuthV4.ProviderType, listener: AuthV4.AuthV4CheckProviderListener)
    fun checkMaintenance(isShow: Boolean, listener: AuthV4.AuthV4MaintenanceListener)
    fun checkBlacklist(isShow: Boolean, listener: AuthV4.AuthV4MaintenanceListener)
    fun resetAgreement()
    fun getProviderFriendsList(providerType: AuthV4.ProviderType, listener: AuthV4.AuthV4ProviderFriendsListener)
    fun resolveConflict(listener: AuthV4.AuthV4ResolveConflictListener)
    fun showDeviceManagement(listener: AuthV4.AuthV4ShowDeviceManagementListener)
    fun refreshAccessToken(listener: AuthV4.AuthV4RefreshAccessTokenListener)
    fun getIdpList(): List<AuthV4.ProviderType>
}
