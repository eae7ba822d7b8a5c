/*
 * Stand-in for Google Play Games services v2 (com.google.android.gms:play-services-games-v2, not served
 * here): the device's Play Games player is one of its own, made on first use and signed in as Play Games
 * signs players in at launch; server auth codes name that player so the stand-in game server can read
 * them; achievements and leaderboards are kept in memory. Only the members the SDK calls.
 */
package com.google.android.gms.games

import android.app.Activity
import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object PlayGames {
    /** the device's Play Games player */
    val playerId: String by lazy { "pgs" + UUID.randomUUID().toString().replace("-", "").take(16) }

    @Volatile var signedIn = true

    val achievements = ConcurrentHashMap<String, Int>()
    val revealed: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val scores = ConcurrentHashMap<String, Long>()

    @JvmStatic fun getGamesSignInClient(activity: Activity) = GamesSignInClient()

    @JvmStatic fun getAchievementsClient(activity: Activity) = AchievementsClient()

    @JvmStatic fun getLeaderboardsClient(activity: Activity) = LeaderboardsClient()

    @JvmStatic fun getPlayersClient(activity: Activity) = PlayersClient()
}

class PlayersClient {
    /** the signed-in player's id */
    val currentPlayerId: Task<String>
        get() = if (PlayGames.signedIn) Tasks.forResult(PlayGames.playerId) else Tasks.forException(IllegalStateException("not signed in to Play Games"))
}

class AuthenticationResult(val isAuthenticated: Boolean)

class GamesSignInClient {
    fun isAuthenticated(): Task<AuthenticationResult> = Tasks.forResult(AuthenticationResult(PlayGames.signedIn))

    fun signIn(): Task<AuthenticationResult> {
        PlayGames.signedIn = true
        return Tasks.forResult(AuthenticationResult(true))
    }

    /** a one-time code for [serverClientId]: "<player id>.<client id>.<nonce>" */
    fun requestServerSideAccess(serverClientId: String, forceRefreshToken: Boolean): Task<String> =
        if (PlayGames.signedIn) Tasks.forResult("${PlayGames.playerId}.$serverClientId.${UUID.randomUUID()}")
        else Tasks.forException(IllegalStateException("not signed in to Play Games"))
}

class AchievementsClient {
    fun reveal(id: String) { PlayGames.revealed += id }
    fun revealImmediate(id: String): Task<Void?> = Tasks.forResult<Void?>(null).also { reveal(id) }
    fun unlock(id: String) { PlayGames.achievements[id] = Int.MAX_VALUE }
    fun unlockImmediate(id: String): Task<Void?> = Tasks.forResult<Void?>(null).also { unlock(id) }
    fun increment(id: String, steps: Int) { PlayGames.achievements.merge(id, steps) { a, b -> if (a == Int.MAX_VALUE) a else a + b } }
    fun incrementImmediate(id: String, steps: Int): Task<Boolean> { increment(id, steps); return Tasks.forResult(true) }
    val achievementsIntent: Task<Intent> get() = Tasks.forResult(Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"))
}

class LeaderboardsClient {
    fun submitScore(id: String, score: Long) { PlayGames.scores.merge(id, score) { a, b -> maxOf(a, b) } }
    fun submitScoreImmediate(id: String, score: Long): Task<Void?> = Tasks.forResult<Void?>(null).also { submitScore(id, score) }
    val allLeaderboardsIntent: Task<Intent> get() = Tasks.forResult(Intent("com.google.android.gms.games.SHOW_LEADERBOARDS"))
}
