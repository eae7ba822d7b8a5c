package com.galvivo.authv4.helper

import com.galvivo.AuthV4

/** the AuthV4 helper's flows (AuthV4.Helper hands on to its implementation) */
internal interface AuthV4Helper {
    fun signIn(listener: AuthV4.Helper.AuthV4HelperListener?)
    fun signOut(listener: AuthV4.Helper.AuthV4HelperListener)
    fun playerDelete(listener: AuthV4.Helper.AuthV4HelperListener)
    fun connect(providerType: AuthV4.ProviderType, listener: AuthV4.Helper.AuthV4HelperListener)
    fun disconnect(providerType: AuthV4.ProviderType, listener: AuthV4.Helper.AuthV4HelperListener)
    fun syncAccount(providerType: AuthV4.ProviderType, listener: AuthV4.Helper.AuthV4HelperListener)
    fun switchAccount(listener: AuthV4.Helper.AuthV4HelperListener)
    fun showConflict(listener: AuthV4.Helper.AuthV4HelperListener)
    fun showConflict(conflictData: AuthV4.Helper.ConflictSingleViewInfo, listener: AuthV4.Helper.AuthV4HelperListener)
    fun resolveConflict(listener: AuthV4.Helper.AuthV4HelperListener)
    fun showAchievements(listener: AuthV4.Helper.AuthV4HelperListener?)
    fun showLeaderboard(listener: AuthV4.Helper.AuthV4HelperListener?)
    fun leaderboardsSubmitScore(leaderboardId: String, score: Long, listener: AuthV4.Helper.AuthV4HelperListener?)
    fun achievementsReveal(achievementId: String, listener: AuthV4.Helper.AuthV4HelperListener?)
    fun achievementsUnlock(achievementId: String, listener: AuthV4.Helper.AuthV4HelperListener?)
    fun achievementsIncrement(incrementalAchievementId: String, value: Int, listener: AuthV4.Helper.AuthV4HelperListener?)
}
