/*
 * Connects the ProviderGooglePlayGames interface to the Google Play Games v2 clients. It covers
 * the authentication check, interactive sign-in, the server auth code, achievements, leaderboards
 * and version reporting. The public callback methods run suspend helpers in a new IO coroutine and
 * hand results to closures run on the Main dispatcher. They ask for the server auth code only
 * after the check or sign-in succeeds. Achievement and leaderboard calls turn each Play Games Task
 * into a ResultAPI whose message is the status text from logTaskStatusCode. The lastAuthenticated
 * flag is the only mutable state, rewritten each time a check or sign-in task completes.
 */
package com.galvivo.module.googleplaygames

import android.app.Activity
import android.content.Context
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.games.AchievementsClient
import com.google.android.gms.games.GamesSignInClient
import com.google.android.gms.games.LeaderboardsClient
import com.google.android.gms.games.PlayGames
import com.google.android.gms.tasks.Task
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.base.Android
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.Configuration
import com.galvivo.core.startActivityForResultCatching
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.authv4.provider.ProviderGooglePlayGames
import com.galvivo.ui.Resource
import java.security.SecureRandom
import java.util.HashMap
import java.util.Properties
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The constructor context is used for the PC feature check and the non-UI Play Services check,
 * while every Play Games client and every UI launch goes through activity instead.
 */
class HiveModuleGooglePlayGames(private val context: Context) : ProviderGooglePlayGames {

    /**
     * Resolved once, on first access, by the HiveModuleGooglePlayGamesActivityClosure2 initializer
     * and then cached, so any failure there surfaces inside whichever call first touches a client.
     */
    private val activity: Activity by lazy(HiveModuleGooglePlayGamesActivityClosure2)

    /**
     * Key read from the googleplaygames provider JSON when looking up the server client id.
     */
    private val keyGooglePlayGamesServerClientId = "@serverClientId"

    override val playGamesServerClientId: String
        get() {
            // Re-evaluated on every read and takes the first non-blank source:
            // Configuration.googlePlayGamesServerClientId, then the @serverClientId config entry,
            // then the google_play_games_server_client_id resource, else an empty result. For
            // example, with Configuration holding only spaces and the config lacking the key
            // (optString returns its default), both are rejected as blank and the resource string
            // is returned.
            return Configuration.googlePlayGamesServerClientId?.takeIf { it.isNotBlank() } ?: getProviderFromHiveConfig().optString(keyGooglePlayGamesServerClientId, "").takeIf { it.isNotBlank() } ?: Resource.getString("google_play_games_server_client_id").orEmpty()
        }

    override val playGamesRedirectUri: String = "https://auth.gamesdk.example/callback"

    /**
     * Computed getter: each access asks PlayGames for a client bound to activity, so no client
     * instance is kept between calls.
     */
    private val gamesSignInClient: GamesSignInClient
        get() = PlayGames.getGamesSignInClient(activity)

    /**
     * Also rebuilt on every access, like the leaderboards client below.
     */
    private val achievementsClient: AchievementsClient
        get() = PlayGames.getAchievementsClient(activity)

    private val leaderboardsClient: LeaderboardsClient
        get() = PlayGames.getLeaderboardsClient(activity)

    override fun isGpgPcEnvironment(): Boolean {
        // Queries the package manager of the application context for the named system feature and
        // returns exactly that answer.
        val hasSystemFeature = context.applicationContext.packageManager.hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE")
        // Printed to standard output rather than through LoggerImpl.
        println("[GooglePlayGames] - isPcEnvironment : $hasSystemFeature")
        return hasSystemFeature
    }

    // 마지막으로 접근(인증 또는 사인인) 성공 여부 저장
    private var lastAuthenticated = false
    /**
     * Answers from the stored flag without contacting Play Games. It is false until a check or
     * sign-in task succeeds, and a later failed task resets it.
     */
    override fun lastAuthenticated(): Boolean = lastAuthenticated

    override fun isAuthenticated(listener: (String?, String?) -> Unit) {
        // Each call builds its own IO scope. The suspend check runs there, and only the final
        // hand-off switches to Dispatchers.Main.
        CoroutineScope(Dispatchers.IO).launch {
            val authResult = isAuthenticated()
            if (!authResult.first) {
                // A failed check stops here without requesting a server auth code. The listener
                // and the (false, message) pair go to the closure run on Main.
                withContext(Dispatchers.Main, HiveModuleGooglePlayGamesIsAuthenticatedClosure3x1x1(listener, authResult))
                return@launch
            }
            // 인증 성공 시 서버 인증 코드 요청
            val serverSideAccessResult = requestServerSideAccess()
            // Reached only after a successful check. The (auth code or null, status text) pair
            // from requestServerSideAccess is passed to the closure on Main.
            withContext(Dispatchers.Main, HiveModuleGooglePlayGamesIsAuthenticatedClosure3x2x1(listener, serverSideAccessResult))
        }
    }

    override fun getPlayerId(listener: (String?, String?) -> Unit) {
        try {
            // The player id arrives asynchronously. The listener receives it only when the task
            // succeeded, with the status text as its second argument either way.
            PlayGames.getPlayersClient(activity).currentPlayerId.addOnCompleteListener { task ->
                listener(if (task.isSuccessful) task.result else null, logTaskStatusCode(task))
            }
        } catch (e: Throwable) {
            // Catches exceptions thrown while building the client or starting the task. Failures
            // inside the task reach the completion listener instead.
            listener(null, e.message)
        }
    }

    override fun signIn(listener: (String?, String?) -> Unit) {
        // Same two-step shape as the callback isAuthenticated, but the first step is the
        // interactive sign-in rather than a silent check.
        CoroutineScope(Dispatchers.IO).launch {
            val signInResult = signIn()
            if (!signInResult.first) {
                // On a failed sign-in no auth code is requested, and the failed pair goes to the
                // closure on Main.
                withContext(Dispatchers.Main, HiveModuleGooglePlayGamesSignInClosure3x1x1(listener, signInResult))
                return@launch
            }
            // 로그인 성공 시 서버 인증 코드 요청
            val serverSideAccessResult = requestServerSideAccess()
            // Only reached after a successful sign-in.
            withContext(Dispatchers.Main, HiveModuleGooglePlayGamesSignInClosure3x2x1(listener, serverSideAccessResult))
        }
    }

    // 1. 인증 확인
    private suspend fun isAuthenticated(): Pair<Boolean, String?> = suspendCancellableCoroutine { continuation ->
        LoggerImpl.d("[GooglePlayGames] isAuthenticated()")
        // Uses the non-UI variant: availability is checked against context with ui false.
        val (invalidSetup, errMsg) = checkInvalidSetup(false)
        if (invalidSetup) {
            LoggerImpl.w("[GooglePlayGames] isAuthenticated check setup : $errMsg")
            // Resumes only while the continuation is active, so a cancelled caller or an already
            // resumed continuation is not resumed again.
            if (continuation.isActive) {
                continuation.resume(Pair(false, errMsg))
            }
            // Leaves the lambda without starting any Play Games task, because the continuation
            // already holds the setup error.
            return@suspendCancellableCoroutine
        }

        try {
            gamesSignInClient.isAuthenticated()
                .addOnCompleteListener { task ->
                    val logMsg = logTaskStatusCode(task)
                    // A successful task alone is not enough. The result must report
                    // isAuthenticated true, so a null result or an unauthenticated one takes the
                    // failure branch and clears lastAuthenticated.
                    if (task.isSuccessful && task.result?.isAuthenticated == true) {
                        LoggerImpl.d("[GooglePlayGames] isAuthenticated - successful : $logMsg")
                        lastAuthenticated = true
                        if (continuation.isActive) {
                            continuation.resume(Pair(true, logMsg))
                        }
                    } else {
                        LoggerImpl.w("[GooglePlayGames] isAuthenticated - failed : $logMsg")
                        lastAuthenticated = false
                        if (continuation.isActive) {
                            continuation.resume(Pair(false, logMsg))
                        }
                    }
                }
        } catch (e: Throwable) {
            // A synchronous failure resumes with (false, exception message) and leaves
            // lastAuthenticated as it was.
            LoggerImpl.w("[GooglePlayGames] isAuthenticated - exception : ${e.message}")
            if (continuation.isActive) {
                continuation.resume(Pair(false, e.message))
            }
        }
    }

    // 2. 로그인
    private suspend fun signIn(): Pair<Boolean, String?> = suspendCancellableCoroutine { continuation ->
        LoggerImpl.d("[GooglePlayGames] signIn()")
        // Passes ui true, so availability is checked against activity and the flag is forwarded to
        // Android.isGooglePlayServicesAvailable.
        val (invalidSetup, errMsg) = checkInvalidSetup(true)
        if (invalidSetup) {
            LoggerImpl.w("[GooglePlayGames] signIn check setup : $errMsg")
            if (continuation.isActive) {
                continuation.resume(Pair(false, errMsg))
            }
            return@suspendCancellableCoroutine
        }

        try {
            gamesSignInClient.signIn()
                .addOnCompleteListener { task ->
                    val logMsg = logTaskStatusCode(task)
                    // Same success rule as the check: the task must succeed and its result must
                    // report isAuthenticated true. Anything else yields (false, status text) and
                    // clears the flag.
                    if (task.isSuccessful && task.result?.isAuthenticated == true) {
                        LoggerImpl.d("[GooglePlayGames] signIn - successful : $logMsg")
                        lastAuthenticated = true
                        if (continuation.isActive) {
                            continuation.resume(Pair(true, logMsg))
                        }
                    } else {
                        LoggerImpl.w("[GooglePlayGames] signIn - failed : $logMsg")
                        lastAuthenticated = false
                        if (continuation.isActive) {
                            continuation.resume(Pair(false, logMsg))
                        }
                    }
                }
        } catch (e: Throwable) {
            // As in the check, an exception here does not touch lastAuthenticated.
            LoggerImpl.w("[GooglePlayGames] signIn - exception : ${e.message}")
            if (continuation.isActive) {
                continuation.resume(Pair(false, e.message))
            }
        }
    }

    // 3. 서버 인증 코드
    private suspend fun requestServerSideAccess():Pair<String?, String?> = suspendCancellableCoroutine { continuation ->
        LoggerImpl.d("[GooglePlayGames] requestServerSideAccess()")
        try {
            // The true argument is the forceRefreshToken flag of requestServerSideAccess. The
            // client id is whatever playGamesServerClientId resolves to at this moment.
            gamesSignInClient.requestServerSideAccess(playGamesServerClientId, true).addOnCompleteListener { task ->
                val logMsg = logTaskStatusCode(task)
                // A non-null result is required. The auth code is not written to the logs: only a
                // fixed message goes to dL and dR, and the code travels back as the first element
                // of the pair.
                if (task.isSuccessful && task.result != null) {
                    LoggerImpl.dL("[GooglePlayGames] requestServerSideAccess - successful")
                    LoggerImpl.dR("[GooglePlayGames] requestServerSideAccess - successful")
                    if (continuation.isActive) {
                        continuation.resume(Pair(task.result, logMsg))
                    }
                } else {
                    LoggerImpl.w("[GooglePlayGames] requestServerSideAccess - failed : $logMsg")
                    if (continuation.isActive) {
                        // Failure gives a null code plus status text, which the public callbacks
                        // forward through their Main closures.
                        continuation.resume(Pair(null, logMsg))
                    }
                }
            }
        } catch (e:Throwable) {
            LoggerImpl.w("[GooglePlayGames] requestServerSideAccess - exception : ${e.message}")
            if (continuation.isActive) {
                // An exception likewise gives a null code, with the exception message as text.
                continuation.resume(Pair(null, e.message))
            }
        }
    }

    /**
     * Returns (true, reason) when setup blocks a call and (false, null) otherwise. The when
     * branches are tried in order, so missing Play Services is reported before the key check.
     */
    private fun checkInvalidSetup(ui: Boolean = false): Pair<Boolean, String?> = when {
        // Google Play Service를 사용 할 수 없는 환경일 경우
        !Android.isGooglePlayServicesAvailable(if (ui) activity else context, ui) -> {
            Pair(true, "Google Play Services not available.")
        }

        keyGooglePlayGamesServerClientId.isBlank() -> {
            Pair(true, "Provisional key does not exist.")
        }

        else -> {
            Pair(false, null)
        }
    }

    /**
     * Google Play Games 업적
     */
    override fun achievementsReveal(achievementId: String, listener: ((ResultAPI) -> Unit)?) {
        LoggerImpl.d("[GooglePlayGames] achievementsReveal($achievementId)")
        try {
            // A null listener selects the fire-and-forget reveal, which returns no Task, so no
            // outcome is reported. With a listener, revealImmediate yields a Task whose outcome
            // becomes a ResultAPI.
            if (listener == null) {
                LoggerImpl.d("[GooglePlayGames] achievementsReveal - call reveal()")
                achievementsClient.reveal(achievementId)
            } else {
                achievementsClient.revealImmediate(achievementId).addOnCompleteListener { task ->
                    val logMsg = logTaskStatusCode(task)
                    if (task.isSuccessful) {
                        LoggerImpl.d("[GooglePlayGames] achievementsReveal - successful : $logMsg")
                        // Success maps to 0 with ResultAPI.Code.Success. Any failed task maps to
                        // -8 with the reveal-specific code, and the status text is the message in
                        // both cases.
                        listener.invoke(ResultAPI(0, ResultAPI.Code.Success, logMsg))
                    } else {
                        LoggerImpl.w("[GooglePlayGames] achievementsReveal - failed : $logMsg")
                        listener.invoke(
                            ResultAPI(
                                -8,
                                ResultAPI.Code.AuthV4GoogleResponseFailAchievementsReveal,
                                logMsg
                            )
                        )
                    }
                }
            }
        } catch (e: Throwable) {
            LoggerImpl.w("[GooglePlayGames] achievementsReveal - exception : ${e.message}")
            // Uses a safe call because the exception may come from the branch taken when listener
            // is null.
            listener?.invoke(
                ResultAPI(
                    -8,
                    ResultAPI.Code.AuthV4GoogleResponseFailAchievementsReveal,
                    e.message
                )
            )
        }
    }

    override fun achievementsUnlock(achievementId: String, listener: ((ResultAPI) -> Unit)?) {
        LoggerImpl.d("[GooglePlayGames] achievementsUnlock($achievementId)")
        try {
            // Same pattern as achievementsReveal: unlock without a listener, unlockImmediate with
            // one, and -8 with the unlock-specific code on failure.
            if (listener == null) {
                LoggerImpl.d("[GooglePlayGames] achievementsUnlock - call reveal()")
                achievementsClient.unlock(achievementId)
            } else {
                achievementsClient.unlockImmediate(achievementId).addOnCompleteListener { task ->
                    val logMsg = logTaskStatusCode(task)
                    if (task.isSuccessful) {
                        LoggerImpl.d("[GooglePlayGames] achievementsUnlock - successful : $logMsg")
                        listener.invoke(ResultAPI(0, ResultAPI.Code.Success, logMsg))
                    } else {
                        LoggerImpl.w("[GooglePlayGames] achievementsUnlock - failed : $logMsg")
                        listener.invoke(
                            ResultAPI(
                                -8,
                                ResultAPI.Code.AuthV4GoogleResponseFailAchievementsUnlock,
                                logMsg
                            )
                        )
                    }
                }
            }
        } catch (e: Throwable) {
            LoggerImpl.w("[GooglePlayGames] achievementsUnlock - exception : ${e.message}")
            // Uses a safe call because listener may be null on this path.
            listener?.invoke(
                ResultAPI(
                    -8,
                    ResultAPI.Code.AuthV4GoogleResponseFailAchievementsUnlock,
                    e.message
                )
            )
        }
    }

    override fun achievementsIncrement(
        incrementalAchievementId: String,
        value: Int,
        listener: ((ResultAPI) -> Unit)?
    ) {
        LoggerImpl.d("[GooglePlayGames] achievementsIncrement($incrementalAchievementId, $value)")
        try {
            // value is forwarded unchanged to increment or incrementImmediate, with no range check
            // here.
            if (listener == null) {
                LoggerImpl.d("[GooglePlayGames] achievementsIncrement - call reveal()")
                achievementsClient.increment(incrementalAchievementId, value)
            } else {
                achievementsClient.incrementImmediate(incrementalAchievementId, value).addOnCompleteListener { task ->
                    val logMsg = logTaskStatusCode(task)
                    if (task.isSuccessful) {
                        LoggerImpl.d("[GooglePlayGames] achievementsIncrement - successful : $logMsg")
                        // A successful increment maps to 0 with ResultAPI.Code.Success, while
                        // failures use the increment-specific code with -8.
                        listener.invoke(ResultAPI(0, ResultAPI.Code.Success, logMsg))
                    } else {
                        LoggerImpl.w("[GooglePlayGames] achievementsIncrement - failed : $logMsg")
                        listener.invoke(
                            ResultAPI(
                                -8,
                                ResultAPI.Code.AuthV4GoogleResponseFailAchievementsIncrement,
                                logMsg
                            )
                        )
                    }
                }
            }
        } catch (e: Throwable) {
            LoggerImpl.w("[GooglePlayGames] achievementsIncrement - exception : ${e.message}")
            listener?.invoke(
                ResultAPI(
                    -8,
                    ResultAPI.Code.AuthV4GoogleResponseFailAchievementsIncrement,
                    e.message
                )
            )
        }
    }

    override fun showAchievements(listener: ((ResultAPI) -> Unit)?) {
        LoggerImpl.d("[GooglePlayGames] showAchievements()")
        try {
            // Fetches the achievements Intent first. Only a successful task with a non-null Intent
            // opens the UI, and a null result is treated like a failed task.
            achievementsClient.achievementsIntent.addOnCompleteListener { task ->
                val logMsg = logTaskStatusCode(task)
                val intent = if (task.isSuccessful) task.result else null
                if (task.isSuccessful && intent != null) {
                    LoggerImpl.d("[GooglePlayGames] showAchievements - successful : $logMsg")
                    // A fresh code from 0 to 65499, given both to the lifecycle closure and to the
                    // launch so the two share the same value.
                    val uniqueRequestCode = generatorRequestCode()
                    // Registered before the launch so it is already in place when the activity
                    // result comes back. The closure carries the intent, request code, this module
                    // and the listener.
                    HiveActivity.registerHiveActivityLifecycleListeners(
                        HiveModuleGooglePlayGamesShowAchievementsClosure1x1x1(
                            intent,
                            uniqueRequestCode,
                            this,
                            listener
                        )
                    )
                    // On this path the listener is not called here; it is handed only to the
                    // registered closure.
                    activity.startActivityForResultCatching(intent, uniqueRequestCode)
                } else {
                    LoggerImpl.w("[GooglePlayGames] showAchievements - failed : $logMsg")
                    // When fetching the Intent fails, the UI is never launched and the caller gets
                    // -8 with the show-achievements code.
                    listener?.invoke(
                        ResultAPI(
                            -8,
                            ResultAPI.Code.AuthV4GoogleResponseFailShowAchievements,
                            logMsg
                        )
                    )
                }
            }
        } catch (e: Throwable) {
            LoggerImpl.w("[GooglePlayGames] showAchievements - exception : ${e.message}")
            listener?.invoke(
                ResultAPI(
                    -8,
                    ResultAPI.Code.AuthV4GoogleResponseFailShowAchievements,
                    e.message
                )
            )
        }
    }

    /**
     * 리더보드
     */
    override fun leaderboardsSubmitScore(
        leaderboardId: String,
        score: Long,
        listener: ((ResultAPI) -> Unit)?
    ) {
        LoggerImpl.d("[GooglePlayGames] leaderboardsSubmitScore($leaderboardId, $score)")
        try {
            // Same two paths as the achievement calls: submitScore without a listener,
            // submitScoreImmediate with one. The score is passed through unchanged.
            if (listener == null) {
                LoggerImpl.d("[GooglePlayGames] leaderboardsSubmitScore - call reveal()")
                leaderboardsClient.submitScore(leaderboardId, score)
            } else {
                leaderboardsClient.submitScoreImmediate(leaderboardId, score)
                    .addOnCompleteListener { task ->
                        val logMsg = logTaskStatusCode(task)
                        if (task.isSuccessful) {
                            LoggerImpl.d("[GooglePlayGames] leaderboardsSubmitScore - successful : $logMsg")
                            // Success maps to 0, and failure maps to -8 with the submit-score
                            // code, each with the status text.
                            listener.invoke(ResultAPI(0, ResultAPI.Code.Success, logMsg))
                        } else {
                            LoggerImpl.w("[GooglePlayGames] leaderboardsSubmitScore - failed : $logMsg")
                            listener.invoke(
                                ResultAPI(
                                    -8,
                                    ResultAPI.Code.AuthV4GoogleResponseFailLeaderboardsSubmitScore,
                                    logMsg
                                )
                            )
                        }
                    }
            }
        } catch (e: Throwable) {
            LoggerImpl.w("[GooglePlayGames] leaderboardsSubmitScore - exception : ${e.message}")
            listener?.invoke(
                ResultAPI(
                    -8,
                    ResultAPI.Code.AuthV4GoogleResponseFailLeaderboardsSubmitScore,
                    e.message
                )
            )
        }
    }

    override fun showLeaderboards(listener: ((ResultAPI) -> Unit)?) {
        LoggerImpl.d("[GooglePlayGames] showLeaderboards()")
        try {
            // Requests the Intent listing all leaderboards rather than a single one. The rest
            // mirrors showAchievements.
            leaderboardsClient.allLeaderboardsIntent.addOnCompleteListener { task ->
                val logMsg = logTaskStatusCode(task)
                val intent = if (task.isSuccessful) task.result else null
                if (task.isSuccessful && intent != null) {
                    LoggerImpl.d("[GooglePlayGames] showLeaderboards - successful : $logMsg")
                    // Drawn the same way as in showAchievements and shared between the closure and
                    // the launch.
                    val uniqueRequestCode = generatorRequestCode()
                    HiveActivity.registerHiveActivityLifecycleListeners(
                        HiveModuleGooglePlayGamesShowLeaderboardsClosure1x1x1(intent, uniqueRequestCode, this, listener)
                    )
                    // Launched only after the closure is registered, and the listener is answered
                    // only through that closure.
                    activity.startActivityForResultCatching(intent, uniqueRequestCode)
                } else {
                    LoggerImpl.w("[GooglePlayGames] showLeaderboards - failed : $logMsg")
                    listener?.invoke(
                        ResultAPI(
                            -8,
                            ResultAPI.Code.AuthV4GoogleResponseFailShowLeaderboards,
                            logMsg
                        )
                    )
                }
            }
        } catch (e: Throwable) {
            LoggerImpl.w("[GooglePlayGames] showLeaderboards - exception : ${e.message}")
            listener?.invoke(
                ResultAPI(
                    -8,
                    ResultAPI.Code.AuthV4GoogleResponseFailShowLeaderboards,
                    e.message
                )
            )
        }
    }

    // HiveConfig.json 문서에서 필요한 데이터만 가져오기
    private fun getProviderFromHiveConfig(): JSONObject {
        // playGamesServerClientId reads @serverClientId from this object with optString, so a
        // missing key yields the default rather than an exception.
        return ConfigurationImpl.getProviderFromHiveConfig("googleplaygames")
    }

    // UniqueRequestCode 생성
    private fun generatorRequestCode(): Int {
        // nextInt(65500) gives a value from 0 to 65499 inclusive. A new SecureRandom is created on
        // each call.
        return SecureRandom().nextInt(65500).let {
            if (it < 0) -it else it
        }
    }

    private fun logTaskStatusCode(task: Task<*>): String {
        // Chooses the code in three cases: the ApiException's statusCode when the task failed with
        // one; SUCCESS when the task succeeded; otherwise -99. CommonStatusCodes then turns the
        // chosen code into text, so a task failing with some other exception type gives the text
        // for -99.
        val e = task.exception as? ApiException
        return CommonStatusCodes.getStatusCodeString(
            if (e != null) {
                e.statusCode
            } else {
                if (task.isSuccessful) CommonStatusCodes.SUCCESS else -99
            }
        )
    }

    override fun getVersionInfo(): Map<String, String> = HashMap<String, String>().apply {
        // The module version is a fixed literal. The Play Games library version is added only if
        // the properties resource can be read.
        put(ModuleCheckName.hive_Authv4_Google_Playgames, "25.1.3")
        // runCatching swallows any failure, including a missing resource or no recent activity, so
        // the map then holds just the module entry.
        kotlin.runCatching {
            val properties = Properties().apply {
                // Loads the resource through the class loader of HiveActivity.getRecentActivity(),
                // not through the constructor context.
                load(HiveActivity.getRecentActivity().classLoader.getResourceAsStream("play-services-games-v2.properties"))
            }
            put(ModuleCheckName.play_Services_Gamesv2, properties.getProperty("version"))
        }
    }

    // Games 액티비티 결과 에러 코드 여부
    internal fun isGamesActivityResultErrorCode(resultCode: Int): Boolean =
        resultCode == 10001
}
