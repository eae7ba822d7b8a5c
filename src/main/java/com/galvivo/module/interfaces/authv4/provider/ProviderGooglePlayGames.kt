package com.galvivo.module.interfaces.authv4.provider

import com.galvivo.ResultAPI
import com.galvivo.module.HiveModule

/** Google Play Games as the AuthV4 provider, ProviderGoogle and SocialV4 use it */
interface ProviderGooglePlayGames : HiveModule {
    val playGamesServerClientId: String
    val playGamesRedirectUri: String

    fun isGpgPcEnvironment(): Boolean

    /** whether the last check or sign-in succeeded */
    fun lastAuthenticated(): Boolean

    /** [listener] gets the server auth code, or null and the reason */
    fun isAuthenticated(listener: (String?, String?) -> Unit)

    /** [listener] gets the signed-in Play Games player's id, or null and the reason */
    fun getPlayerId(listener: (String?, String?) -> Unit)

    /** [listener] gets the server auth code, or null and the reason */
    fun signIn(listener: (String?, String?) -> Unit)

    fun achievementsReveal(achievementId: String, listener: ((ResultAPI) -> Unit)? = null)
    fun achievementsUnlock(achievementId: String, listener: ((ResultAPI) -> Unit)? = null)
    fun achievementsIncrement(incrementalAchievementId: String, value: Int, listener: ((ResultAPI) -> Unit)? = null)
    fun showAchievements(listener: ((ResultAPI) -> Unit)? = null)
    fun leaderboardsSubmitScore(leaderboardId: String, score: Long, listener: ((ResultAPI) -> Unit)? = null)
    fun showLeaderboards(listener: ((ResultAPI) -> Unit)? = null)
}
