package com.galvivo.authv4

import android.app.Activity
import android.content.Intent
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.standin.AuthRoutes
import com.galvivo.standin.DeviceManagementRoutes
import com.galvivo.standin.StandInServer
import com.galvivo.standin.facebook.FacebookDevice
import com.galvivo.standin.google.GoogleDevice
import com.galvivo.standin.google.ShadowGoogleSignInClient
import com.galvivo.ui.HiveUiActivity
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * The host's part in the auth tests: the game's activity, the SDK's screens (HiveUiActivity) started over
 * it, the player's answers in Google's account chooser, and waiting for the SDK's answer.
 */
object AuthV4Host {
    /**
     * The auth tests run in a Robolectric sandbox of their own (a config of their own): the SDK's objects
     * live once per sandbox, and the modules they keep hold the first test's application.
     */
    const val SANDBOX = "com.galvivo.authv4.sandbox"

    /**
     * Screens are built from the intents the SDK starts and kept until they finish.
     */
    private val screens = mutableListOf<ActivityController<HiveUiActivity>>()
    /** every test's instrumentation: modules made at an earlier start keep their context (one process, many tests) */
    private val starters = mutableListOf<android.app.Instrumentation>()
    lateinit var game: Activity

    /** a fresh run: the game's activity, the stand-in server, nothing kept from a former test */
    fun start() {
        // Appended at every start and never cleared. A module made in an earlier test still starts
        // activities through that test's instrumentation, so drive reads them all.
        starters += androidx.test.platform.app.InstrumentationRegistry.getInstrumentation()
        startServer()
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
        HiveActivity.onCreate(game, null)
        screens.clear()
        AuthV4Impl.memoryReset()
        AuthV4Account.clear()
        AuthV4Impl.resetAgreement()
        // JSONArray has no clear(), so entries are removed from the head until it is empty.
        AuthRoutes.maintenance.let { while (it.length() > 0) it.remove(0) }
        AuthRoutes.blacklist.clear()
        AuthRoutes.termsShown = false
        AuthRoutes.players.clear()
        DeviceManagementRoutes.users.clear()
        DeviceManagementRoutes.inbox.clear()
        GoogleDevice.signOut()
    }

    /** the stand-in server's port may still be held by another test run on this machine for a while */
    private fun startServer() {
        // Retries the bind every 500 ms for up to 2 minutes, then rethrows the last BindException.
        val end = System.currentTimeMillis() + 120_000
        while (true) {
            try {
                return StandInServer.start()
            } catch (e: java.net.BindException) {
                if (System.currentTimeMillis() > end) throw e
                Thread.sleep(500)
            }
        }
    }

    /** runs the main thread until [start]'s callback is called, doing the host's part meanwhile */
    fun <T> await(onScreen: (HiveUiActivity) -> Unit = {}, start: ((T) -> Unit) -> Unit): T {
        // A separate flag is kept because the answer itself may be null.
        var answer: Any? = null
        var answered = false
        // If the callback runs at once, answered is already true and the loop is skipped.
        start { answer = it; answered = true }
        val end = System.currentTimeMillis() + 20_000
        while (!answered) {
            ShadowLooper.idleMainLooper()
            drive(onScreen)
            // The timeout is checked after drive, so a screen that opens late still gets one pass.
            if (System.currentTimeMillis() > end) fail("no answer")
            Thread.sleep(5)
        }
        // One more idle runs any main-thread work queued alongside the answer.
        ShadowLooper.idleMainLooper()
        @Suppress("UNCHECKED_CAST")
        return answer as T
    }

    /**
     * getNextStartedActivity is not public on ShadowInstrumentation, so it is reached by
     * reflection.
     */
    private val nextStarted = org.robolectric.shadows.ShadowInstrumentation::class.java
        .getDeclaredMethod("getNextStartedActivity").apply { isAccessible = true }

    private fun drive(onScreen: (HiveUiActivity) -> Unit) {
        // Drains every instrumentation's started intents. Only HiveUiActivity intents become
        // screens; the others are dropped.
        for (starter in starters) while (true) {
            val started = nextStarted.invoke(shadowOf(starter)) as Intent? ?: break
            if (started.component?.className == HiveUiActivity::class.java.name) {
                screens += Robolectric.buildActivity(HiveUiActivity::class.java, started).setup()
            }
        }
        // A copy is iterated because finished screens are removed from the list inside the loop.
        screens.toList().forEach { screen ->
            val activity = screen.get()
            shadowOf(activity).nextStartedActivityForResult?.let { forResult ->
                // Google's account chooser: the player picks the device's account
                if (forResult.intent.action == ShadowGoogleSignInClient.ACTION_SIGN_IN) {
                    shadowOf(activity).receiveResult(forResult.intent, Activity.RESULT_OK, Intent())
                }
                // Facebook's login screen: the player signs in
                if (FacebookDevice.isLogin(forResult.intent)) {
                    shadowOf(activity).receiveResult(forResult.intent, Activity.RESULT_OK, FacebookDevice.login(forResult.intent))
                }
            }
            // Finishing screens are taken through pause, stop and destroy and dropped, so onScreen
            // only sees screens still open.
            if (activity.isFinishing) {
                screen.pause().stop().destroy()
                screens -= screen
            } else {
                onScreen(activity)
            }
        }
    }

    /** closes the popup shown (maintenance, blacklist) */
    fun closePopup() {
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.dismiss()
    }

    /**
     * Asserts success, so a test that expects setup to fail calls AuthV4.setup itself.
     */
    fun setup(): AuthV4Result = await<AuthV4Result> { done ->
        AuthV4.setup { result, isAutoSignIn, did, idps -> done(AuthV4Result(result, isAutoSignIn = isAutoSignIn, did = did, idps = idps)) }
    }.also { org.junit.Assert.assertTrue(it.result.toString(), it.result.isSuccess) }

    fun signIn(type: AuthV4.ProviderType): AuthV4Result = await { done ->
        AuthV4.signIn(type) { result, player -> done(AuthV4Result(result, player)) }
    }

    /** a signed-in player */
    fun guest(type: AuthV4.ProviderType = AuthV4.ProviderType.GUEST): AuthV4.PlayerInfo = signIn(type).let {
        org.junit.Assert.assertTrue(it.result.toString(), it.result.isSuccess)
        // A successful sign-in always carries a player here; the assertion above guards the !!.
        it.player!!
    }

    fun connect(type: AuthV4.ProviderType): AuthV4Result = await { done ->
        AuthV4.connect(type) { result, conflict -> done(AuthV4Result(result, conflict)) }
    }

    fun signOut(): com.galvivo.ResultAPI = await { done -> AuthV4.signOut { done(it) } }
}

class AuthV4Result(
    val result: com.galvivo.ResultAPI,
    val player: AuthV4.PlayerInfo? = null,
    val isAutoSignIn: Boolean = false,
    val did: String? = null,
    val idps: List<AuthV4.ProviderType> = emptyList(),
)
