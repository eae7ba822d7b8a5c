package com.galvivo.platformhelper

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.webkit.WebView
import com.galvivo.HiveActivity
import com.galvivo.PlatformHelper
import com.galvivo.ResultAPI
import com.galvivo.service.R
import com.galvivo.ui.HiveUiActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlatformHelperTest {
    private lateinit var game: Activity

    @Before
    fun gameActivity() {
        // A fresh game activity for each test, so started activities and permission requests are
        // recorded on its shadow alone.
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
        HiveActivity.onCreate(game, null)
    }

    @Test
    fun textIsSharedThroughTheChooserAndItsEndAnswered() {
        var shared: Boolean? = null
        PlatformHelper.share(PlatformShare(1, "Invite", "Join my guild")) { shared = it }
        // Sharing goes through a chooser started for result. The text sits in the intent under
        // EXTRA_INTENT.
        val chooser = shadowOf(game).nextStartedActivityForResult
        val send = chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Join my guild", send.getStringExtra(Intent.EXTRA_TEXT))
        // The chooser's result is fed back by hand with its requestCode, and the listener is
        // expected to answer only then.
        HiveActivity.onActivityResult(game, chooser.requestCode, Activity.RESULT_OK, null)
        assertEquals(true, shared)
    }

    @Test
    fun permissionRequestsAnswerWhatWasGrantedAndDenied() {
        var answer: Triple<ResultAPI, List<String>, List<String>>? = null
        PlatformHelper.requestUserPermissions(listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)) { r, g, d -> answer = Triple(r, g, d) }
        val asked = shadowOf(game).lastRequestedPermission
        // Grant results match the asked permissions by position: camera granted, audio denied.
        HiveActivity.onRequestPermissionsResult(game, asked.requestCode, asked.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        assertEquals(listOf(Manifest.permission.CAMERA), answer!!.second)
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), answer!!.third)

        // An empty list is answered at once, with no request made.
        PlatformHelper.requestUserPermissions(emptyList()) { r, _, _ -> answer = Triple(r, emptyList(), emptyList()) }
        assertEquals(ResultAPI.Code.PlatformHelperEmptyPermissions, answer!!.first.code)
    }

    @Test
    fun inAppWebViewShowsThePageAndAnswersWhenClosed() {
        var closed: ResultAPI? = null
        PlatformHelper.showInAppWebView(PlatformHelper.InAppWebViewParam("https://example.com/event")) { closed = it }
        // Robolectric starts no activity by itself, so the web screen is built from the intent the
        // helper started.
        val screen = Robolectric.buildActivity(HiveUiActivity::class.java, shadowOf(game).nextStartedActivity).setup()
        assertEquals("https://example.com/event", shadowOf(screen.get().findViewById<WebView>(R.id.hive_webview)).lastLoadedUrl)
        screen.get().findViewById<android.view.View>(R.id.hive_close_button).performClick()
        // The close answer is read after the screen is destroyed.
        screen.pause().stop().destroy()
        assertTrue(closed!!.isSuccess)
    }
}
