/*
 * Forwards Google Play Games achievement, leaderboard and player-id requests to a module looked up
 * once through HiveModuleManager, and reports results through the listener interfaces declared at
 * the end. Each entry point logs the call, then either fires the module call with no feedback when
 * the listener is null, or passes a callback that relays the module's ResultAPI to the listener.
 * When the module was not resolved, a listener instead receives a failure ResultAPI with code -8
 * and a reason naming the operation. getGooglePlayerId chains two callbacks: it first fetches the
 * player id, then asks the module for an auth code, and reports both together. The only shared
 * state is the lazily resolved module reference.
 */
package com.galvivo

import com.galvivo.authv4.provider.AuthV4ProviderGooglePlayGames
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderGooglePlayGames

object ProviderGoogle {

    @JvmStatic
    val TAG: String = ProviderGoogle::class.java.simpleName

    /**
     * Resolved on first use and then cached, null included: if no module of this type is
     * registered at that moment, or the registered object fails the safe cast, every later call
     * sees null for the object's lifetime.
     */
    private val googlePlayGames: ProviderGooglePlayGames? by lazy {
        HiveModuleManager.getHiveModule(ProviderGooglePlayGames::class.java.name) as? ProviderGooglePlayGames
    }

    @JvmStatic
    @JvmOverloads
    fun achievementsReveal(
        achievementId: String,
        listener: GoogleAchievementsListener? = null
    ) {
        LoggerImpl.apiCalledLog(TAG, "achievementId = $achievementId")

        // With no listener, a missing module makes the safe call a silent no-op, and the caller
        // gets no failure signal.
        if (listener == null) {
            googlePlayGames?.achievementsReveal(achievementId)
        } else {
            // The run block runs when this safe call yields null, as it does when the module was
            // not resolved, so the listener still gets exactly one failure result in that case.
            googlePlayGames?.achievementsReveal(achievementId) { resultAPI ->
                listener.onAchievementsResult(resultAPI)
            } ?: run {
                LoggerImpl.i(TAG, "Game provider is not initialize.")
                listener.onAchievementsResult(
                    ResultAPI(
                        -8,
                        ResultAPI.Code.AuthV4GoogleResponseFailAchievementsReveal
                    )
                )
            }
        }

        // Written once the call has been dispatched, which may be before the listener has been
        // called.
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    @JvmOverloads
    fun achievementsUnlock(
        achievementId: String,
        listener: GoogleAchievementsListener? = null
    ) {
        LoggerImpl.apiCalledLog(TAG, "achievementId = $achievementId")

        if (listener == null) {
            googlePlayGames?.achievementsUnlock(achievementId)
        } else {
            googlePlayGames?.achievementsUnlock(achievementId) { resultAPI ->
                listener.onAchievementsResult(resultAPI)
            } ?: run {
                LoggerImpl.i(TAG, "Game provider is not initialize.")
                listener.onAchievementsResult(
                    ResultAPI(
                        -8,
                        ResultAPI.Code.AuthV4GoogleResponseFailAchievementsUnlock
                    )
                )
            }
        }

        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * The value is passed on unchanged; no range or sign check is made here.
     */
    @JvmStatic
    @JvmOverloads
    fun achievementsIncrement(
        incrementalAchievementId: String,
        value: Int,
        listener: GoogleAchievementsListener? = null
    ) {
        LoggerImpl.apiCalledLog(TAG, "incrementalAchievementId = $incrementalAchievementId, value = $value")

        if (listener == null) {
            googlePlayGames?.achievementsIncrement(incrementalAchievementId, value)
        } else {
            googlePlayGames?.achievementsIncrement(incrementalAchievementId, value) { resultAPI ->
                listener.onAchievementsResult(resultAPI)
            } ?: run {
                LoggerImpl.i(TAG, "Game provider is not initialize.")
                listener.onAchievementsResult(
                    ResultAPI(
                        -8,
                        ResultAPI.Code.AuthV4GoogleResponseFailAchievementsIncrement
                    )
                )
            }
        }

        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun showAchievements(
        listener: GoogleAchievementsListener?
    ) {
        LoggerImpl.apiCalledLog(TAG, "listener = $listener")

        if (listener == null) {
            googlePlayGames?.showAchievements()
        } else {
            googlePlayGames?.showAchievements { resultAPI ->
                listener.onAchievementsResult(resultAPI)
            } ?: run {
                LoggerImpl.i(TAG, "Game provider is not initialize.")
                listener.onAchievementsResult(
                    ResultAPI(
                        -8,
                        ResultAPI.Code.AuthV4GoogleResponseFailShowAchievements
                    )
                )
            }
        }

        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * The score is forwarded as given; on failure the listener gets the submit-score reason code.
     */
    @JvmStatic
    @JvmOverloads
    fun leaderboardsSubmitScore(
        leaderboardId: String,
        score: Long,
        listener: GoogleLeaderboardsListener? = null
    ) {
        LoggerImpl.apiCalledLog(TAG, "leaderboardId = $leaderboardId, score = $score")

        if (listener == null) {
            googlePlayGames?.leaderboardsSubmitScore(leaderboardId, score)
        } else {
            googlePlayGames?.leaderboardsSubmitScore(leaderboardId, score) { resultAPI ->
                listener.onLeaderboardsResult(resultAPI)
            } ?: run {
                LoggerImpl.i(TAG, "Game provider is not initialize.")
                listener.onLeaderboardsResult(
                    ResultAPI(
                        -8,
                        ResultAPI.Code.AuthV4GoogleResponseFailLeaderboardsSubmitScore
                    )
                )
            }
        }

        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Same fallback shape as showAchievements, but results go to the leaderboards listener.
     */
    @JvmStatic
    fun showLeaderboards(
        listener: GoogleLeaderboardsListener?
    ) {
        LoggerImpl.apiCalledLog(TAG, "listener = $listener")

        if (listener == null) {
            googlePlayGames?.showLeaderboards()
        } else {
            googlePlayGames?.showLeaderboards { resultAPI ->
                listener.onLeaderboardsResult(resultAPI)
            } ?: run {
                LoggerImpl.i(TAG, "Game provider is not initialize.")
                listener.onLeaderboardsResult(
                    ResultAPI(
                        -8,
                        ResultAPI.Code.AuthV4GoogleResponseFailShowLeaderboards
                    )
                )
            }
        }

        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun getGooglePlayerId(
        listener: GooglePlayerIdListener?
    ) {
        LoggerImpl.apiCalledLog(TAG, "listener = $listener")

        // The first and third callback arguments are ignored, so a failed lookup shows up here
        // only as a null or blank playerId.
        AuthV4ProviderGooglePlayGames.getPlayerId { _, playerId, _ ->
            googlePlayGames?.run {
                isAuthenticated { authCode, message ->
                    if (playerId.isNullOrBlank().not() && authCode != null) {
                        listener?.onPlayerIdResult(
                            resultAPI = ResultAPI(),
                            googlePlayerId = playerId.orEmpty(),
                            authCode = authCode
                        )
                    } else {
                        listener?.onPlayerIdResult(
                            resultAPI = ResultAPI(
                                -8,
                                ResultAPI.Code.AuthV4GoogleNotSupported,
                                message
                            ),
                            googlePlayerId = "",
                            authCode = ""
                        )
                    }
                }
            } ?: run {
                // Reached inside the player-id callback, so the id lookup always runs first; this
                // failure has no message, unlike the one above.
                LoggerImpl.i(TAG, "AuthV4 provider is not initialize.")
                listener?.onPlayerIdResult(
                    resultAPI = ResultAPI(
                        -8,
                        ResultAPI.Code.AuthV4GoogleNotSupported
                    ),
                    googlePlayerId = "",
                    authCode = ""
                )
            }

        }

        // Logged after the lookup is started, possibly before the listener is called.
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Shared by reveal, unlock, increment and showAchievements.
     */
    interface GoogleAchievementsListener {
        fun onAchievementsResult(resultAPI: ResultAPI)
    }

    interface GoogleLeaderboardsListener {
        fun onLeaderboardsResult(resultAPI: ResultAPI)
    }

    /**
     * On failure both strings are empty, so callers should check resultAPI before using them.
     */
    interface GooglePlayerIdListener {
        fun onPlayerIdResult(resultAPI: ResultAPI, googlePlayerId: String, authCode: String)
    }

}
