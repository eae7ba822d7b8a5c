package com.galvivo.permission

import android.app.Activity
import com.galvivo.HiveActivity
import com.galvivo.Permission
import com.galvivo.ResultAPI
import com.galvivo.core.configuration.HiveLanguage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PermissionTest {
    @Before
    fun gameActivity() = HiveActivity.onCreate(Robolectric.buildActivity(Activity::class.java).setup().get(), null)

    @Test
    fun permissionViewDataExplainsEveryPermissionGroupAndTheCommonPart() {
        val data = PermissionImpl.getPermissionViewData(HiveLanguage.LanguageEN)
        assertEquals("To play the game, please allow the following permissions.", data.contents)
        // Every category except the first is expected, in declaration order.
        assertEquals(Permission.PermissionViewCategory.values().drop(1), data.permissions.map { it.permissionCategory })
        assertEquals("Camera", data.permissions.first { it.nativePermissionName == "android.permission-group.CAMERA" }.title)
        // The common part is kept apart from the per-group list.
        assertEquals(listOf(Permission.PermissionViewCategory.COMMON), data.commons.map { it.permissionCategory })
    }

    @Test
    fun permissionViewIsSkippedWhenTheGameAsksForNoRuntimePermission() {
        var answer: Pair<ResultAPI, Permission.PermissionViewData?>? = null
        // The answer is read right after the call with no wait, so the callback must run before
        // requestPermissionViewData returns.
        PermissionImpl.requestPermissionViewData { result, data -> answer = result to data }
        assertEquals(ResultAPI.Code.AuthV4SkipPermissionView, answer!!.first.code)
        // No view data comes with the skip.
        assertNull(answer!!.second)
    }
}
