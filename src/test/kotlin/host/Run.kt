package host

import android.app.Activity
import android.content.Intent
import com.galvivo.standin.facebook.FacebookDevice
import com.galvivo.standin.google.ShadowGoogleSignInClient
import android.os.Looper
import com.galvivo.standin.StandInServer
import com.unity3d.player.UnityPlayer
import com.unity3d.player.UnityPlayerActivity
import java.io.File
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the program under Robolectric, its host, and plays the engine's part: launches the game's
 * activity, sends it the engine's calls (JSON lines of the file named by -Dcalls=...; '#' lines are
 * comments) and prints each answer. A call that carries a "handler" waits (up to -Dwait= seconds,
 * default 10) for the reply that names it. The activities the SDK starts are launched, as the system
 * would, and the sign-in screens of Google and Facebook (their stand-ins) are answered with the
 * device's account. Run it with the README's run command.
 */
@RunWith(RobolectricTestRunner::class)
class Run {
    private val launched = mutableListOf<Activity>()

    @Test
    fun run() {
        // Without -Dcalls the run stops at once with this message.
        val calls = File(System.getProperty("calls") ?: error("name the calls file: -Dcalls=<file>")).readLines()
        val waitSeconds = System.getProperty("wait")?.toLong() ?: 10L
        StandInServer.start()
        val game = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup().get()
        launched += game
        val plugin = game.plugin
        // Lines are trimmed first, so indented '#' lines are skipped too.
        for (line in calls.map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            println("> $line")
            // Replies left over from earlier calls must not be taken for this call's.
            UnityPlayer.received.clear()
            val direct = plugin.executeNative(line)
            if (direct.isNotEmpty()) println("< $direct")
            val handler = JSONObject(line).opt("handler")
            // The wait applies only when the call gave no direct answer and names a handler.
            if (direct.isEmpty() && handler != null && !replied(handler, waitSeconds)) println("< (no reply in $waitSeconds s)")
            // After each call, 200 ms lets follow-up work and started activities run.
            idle(200)
        }
    }

    /** runs the main thread's work until the engine is handed the reply to [handler] */
    private fun replied(handler: Any, seconds: Long): Boolean {
        val deadline = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < deadline) {
            step()
            // The short poll keeps the main thread stepping while waiting. continue goes back to
            // the deadline check.
            val reply = UnityPlayer.received.poll(20, TimeUnit.MILLISECONDS) ?: continue
            // The reply's JSON follows its second space. Replies that are not JSON give null and
            // are skipped.
            if (runCatching { JSONObject(reply.substringAfter(' ').substringAfter(' ')).opt("handler") }.getOrNull() == handler) return true
        }
        return false
    }

    /** runs the main thread's work and launches the activities started meanwhile */
    private fun step() {
        shadowOf(Looper.getMainLooper()).idle()
        while (true) {
            // Each read takes the intent off the queue, so the loop ends when none is left.
            val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: break
            // An intent without a component is taken off the queue and never launched.
            val name = started.component?.className ?: continue
            @Suppress("UNCHECKED_CAST")
            launched += Robolectric.buildActivity(Class.forName(name) as Class<Activity>, started).setup().get()
        }
        // Robolectric keeps one queue of the screens started for a result: the answer goes to the screen that
        // asked, the newest live activity that is not the started screen itself
        while (true) {
            val forResult = shadowOf(launched.first()).nextStartedActivityForResult ?: break
            // last throws if no live activity other than the started screen is left.
            val asker = launched.last { !it.isFinishing && !it.isDestroyed && it.componentName != forResult.intent.component }
            when {
                // Screens started for a result that are neither sign-in get no answer.
                forResult.intent.action == ShadowGoogleSignInClient.ACTION_SIGN_IN ->
                    shadowOf(asker).receiveResult(forResult.intent, Activity.RESULT_OK, Intent())
                FacebookDevice.isLogin(forResult.intent) ->
                    shadowOf(asker).receiveResult(forResult.intent, Activity.RESULT_OK, FacebookDevice.login(forResult.intent))
            }
        }
    }

    private fun idle(millis: Long) {
        val until = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < until) {
            step()
            // Sleeping 10 ms gives other threads time between steps.
            Thread.sleep(10)
        }
    }
}
