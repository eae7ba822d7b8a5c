package com.galvivo.authv4

import android.app.Activity
import com.galvivo.AuthV4
import com.galvivo.AuthV4.ProviderType
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Host.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** the AuthV4.Helper flows */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = [AuthV4Host.SANDBOX])
class AuthV4HelperTest {
    @Before
    fun start() = AuthV4Host.start()

    /**
     * Wraps a Helper call so its result and player come back as a pair through AuthV4Host.await.
     */
    private fun helper(call: (AuthV4.Helper.AuthV4HelperListener) -> Unit): Pair<ResultAPI, AuthV4.PlayerInfo?> =
        await { done -> call { result, player -> done(result to player) } }

    @Test
    fun signInFallsBackOnTheDevicesGoogleAccountThenSignsTheKeptPlayerIn() {
        // Before setup, the Helper refuses with AuthV4NotInitialized.
        assertEquals(ResultAPI.Code.AuthV4NotInitialized, helper { AuthV4.Helper.signIn(it) }.first.code)
        AuthV4Host.setup()
        assertEquals(listOf(ProviderType.GUEST, ProviderType.GOOGLE, ProviderType.GOOGLE_PLAY_GAMES, ProviderType.FACEBOOK), AuthV4.Helper.getIdpList())
        // With no kept player, the Helper signs in implicitly with the device's Google account.
        val implicit = helper { AuthV4.Helper.signIn(it) }
        assertTrue(implicit.first.toString(), implicit.first.isSuccess)
        assertNotNull(implicit.second!!.providerInfoData[ProviderType.GOOGLE])
        assertEquals(ResultAPI.Code.AuthV4AlreadyAuthorized, helper { AuthV4.Helper.signIn(it) }.first.code)

        // The kept player survives the memory reset, so the next sign-in finds the same playerId.
        AuthV4Impl.memoryReset() // the game starts again
        AuthV4Host.setup()
        assertEquals(implicit.second!!.playerId, helper { AuthV4.Helper.signIn(it) }.second?.playerId)
    }

    @Test
    fun connectConflictThenSwitchToThePlayerHoldingTheIdp() {
        AuthV4Host.setup()
        val holder = AuthV4Host.guest(ProviderType.GOOGLE).playerId
        AuthV4Host.signOut()
        AuthV4Host.guest()
        // With no conflict recorded yet, switchAccount has nothing to switch to.
        assertEquals(ResultAPI.Code.AuthV4InvalidConflictInfo, helper { AuthV4.Helper.switchAccount(it) }.first.code)

        // Google is held by another player, so connect answers with a conflict and that player's
        // info. switchAccount then signs in as that player.
        val conflict = helper { AuthV4.Helper.connect(ProviderType.GOOGLE, it) }
        assertEquals(ResultAPI.Code.AuthV4ConflictPlayer, conflict.first.code)
        assertEquals(holder, conflict.second?.playerId)
        val switched = helper { AuthV4.Helper.switchAccount(it) }
        assertTrue(switched.first.toString(), switched.first.isSuccess)
        assertEquals(holder, AuthV4.getPlayerInfo()?.playerId)
    }

    @Test
    fun playGamesScreensOpenOnceTheGoogleAccountIsInOrder() {
        AuthV4Host.setup()
        // Signing in with Google first is what lets the Play Games screens open.
        AuthV4Host.guest(ProviderType.GOOGLE)
        val screens = listOf<Pair<(AuthV4.Helper.AuthV4HelperListener) -> Unit, String>>(
            { it: AuthV4.Helper.AuthV4HelperListener -> AuthV4.Helper.showAchievements(it) } to "com.google.android.gms.games.SHOW_ACHIEVEMENTS",
            { it: AuthV4.Helper.AuthV4HelperListener -> AuthV4.Helper.showLeaderboard(it) } to "com.google.android.gms.games.SHOW_LEADERBOARDS",
        )
        for ((show, action) in screens) {
            var answer: ResultAPI? = null
            show { result, _ -> answer = result }
            // The answer arrives only after the screen is closed with RESULT_OK.
            assertEquals(action, closePlayGamesScreen())
            assertTrue(answer.toString(), answer?.isSuccess == true)
        }
    }

    /** runs the main thread until the game opens a Play Games screen, then closes it; the screen's action */
    private fun closePlayGamesScreen(): String? {
        // Gives up after 20 s and returns null, which fails the comparison with the expected
        // action.
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            val screen = shadowOf(AuthV4Host.game).nextStartedActivityForResult
            if (screen == null) {
                // A short sleep lets work on other threads get as far as starting the screen.
                Thread.sleep(5)
                continue
            }
            // Passes the result back through HiveActivity with the screen's own request code, as
            // the game's activity would.
            HiveActivity.onActivityResult(AuthV4Host.game, screen.requestCode, Activity.RESULT_OK, null)
            ShadowLooper.idleMainLooper()
            return screen.intent.action
        }
        return null
    }

    @Test
    fun signOutAndDeleteThroughTheHelper() {
        AuthV4Host.setup()
        AuthV4Host.guest()
        assertTrue(helper { AuthV4.Helper.signOut(it) }.first.isSuccess)
        AuthV4Host.guest()
        assertTrue(helper { AuthV4.Helper.playerDelete(it) }.first.isSuccess)
        assertEquals(null, AuthV4.getPlayerInfo())
    }
}
