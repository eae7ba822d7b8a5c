package com.galvivo.hercules

import android.app.Activity
import com.daldavel.security.Hercules
import com.daldavel.security.HerculesDialog
import com.galvivo.HiveActivity
import com.galvivo.core.Configuration
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONObject
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class HerculesTest {
    @Test
    fun herculesStartsOnTheGamesActivityOnceSetUpAndItsDialogOpensWhenAsked() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The game's activity is registered before setup finishes, which is when Hercules binds to
        // it.
        HiveActivity.onCreate(activity, null)
        // These flags must be set before onSetupFinished, because that call starts Hercules.
        Configuration.useHercules = true
        Configuration.gameId = "lostcenturia"

        HiveLifecycle.onSetupFinished(JSONObject())
        assertSame(activity, Hercules.mContext)
        assertSame(activity, HerculesDialog.mActivity)

        HerculesDialog.start(0)
        // The dialog is shown through the main looper, so it is idled before the check.
        ShadowLooper.idleMainLooper()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is HerculesDialog && dialog.isShowing)
    }
}
