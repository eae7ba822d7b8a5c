package com.unity3d.player

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Unity's part: its soft-input controller S opens U over the game's view; OK or back closes it. */
@RunWith(RobolectricTestRunner::class)
class SoftInputDialogExampleTest {
    @Test
    fun dialogOpensOverThePlayerAndClosesOnOkOrBack() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val reports = mutableListOf<Boolean>()
        // Only the keyboard reports are recorded.
        val player = object : UnityPlayer(activity) {
            override fun reportSoftInputIsVisible(visible: Boolean) { reports += visible }
        }
        activity.setContentView(player)

        // Constructing S opens the dialog, found as the latest dialog.
        val input = S(player, "hello", false)
        val dialog = ShadowDialog.getLatestDialog() as U
        assertTrue(dialog.isShowing)
        val area = dialog.a()
        println("input area $area, keyboard reported visible: $reports")
        assertEquals(dialog.c.width, area.right)
        // Opening the dialog gives exactly one report.
        assertEquals(1, reports.size)

        input.c.setText("typed")
        // b() returns the text typed into c.
        assertEquals("typed", input.b())
        dialog.c.a.performClick()
        assertFalse(dialog.isShowing)

        S(player, "again", false)
        val second = ShadowDialog.getLatestDialog() as U
        second.onBackPressed()
        assertFalse(second.isShowing)
    }
}
