package com.galvivo.push

import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.galvivo.HiveActivity
import com.galvivo.Push
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.core.Configuration
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.push.google.fcm.MessagingService
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.standin.PushRoutes
import com.galvivo.standin.StandInServer
import com.google.firebase.messaging.RemoteMessage
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PushTest {
    // the context the SDK keeps (the first application of this JVM's sandbox)
    private val context: Context get() = HiveCoreInitializer.initContext

    private fun <T> answer(call: ((T) -> Unit) -> Unit): T {
        val queue = LinkedBlockingQueue<T>()
        call { queue.put(it) }
        ShadowLooper.idleMainLooper()
        return queue.poll(10, TimeUnit.SECONDS)!!
    }

    @Before
    fun setUp() {
        StandInServer.start()
        Configuration.ageGateU13 = false
        HiveActivity.onCreate(Robolectric.buildActivity(Activity::class.java).setup().get(), null)
        HiveLifecycle.onSetupFinished(JSONObject())
    }

    @Test
    fun consentIsKeptAndRegisteredWithTheDevicesTokenOnThePushServer() {
        // the token FCM handed over on an earlier start
        Property.INSTANCE.setValue(PushKeys.REGID_FCM, "fcm-token-1")
        val set = answer<Pair<ResultAPI, Push.RemotePush?>> { r -> Push.setRemotePush(Push.RemotePush(true, false)) { res, p -> r(res to p) } }
        assertTrue(set.first.isSuccess)

        val end = System.currentTimeMillis() + 10_000
        while (synchronized(PushRoutes.tokens) { PushRoutes.tokens["fcm-token-1"] } == null && System.currentTimeMillis() < end) Thread.sleep(50)
        val registered = synchronized(PushRoutes.tokens) { PushRoutes.tokens["fcm-token-1"] }!!
        assertEquals("fcm", registered.getString("push"))
        assertTrue(registered.getBoolean("agree_notice"))
        assertFalse(registered.getBoolean("agree_night"))

        val got = answer<Push.RemotePush?> { r -> Push.getRemotePush { _, p -> r(p) } }!!
        assertTrue(got.isAgreeNotice() && !got.isAgreeNight())
        assertEquals(ResultAPI.Code.PushInvalidParamRemotePush, answer<ResultAPI> { r -> Push.setRemotePush(null) { res, _ -> r(res) } }.code)
    }

    @Test
    fun remotePushIsShownAndBroadcastToTheGameOnly() {
        answer<Push.PushSetting?> { r -> Push.setForegroundPush(Push.PushSetting(true, true)) { _, s -> r(s) } }
        Robolectric.buildService(MessagingService::class.java).create().get().onMessageReceived(RemoteMessage.Builder("sender@fcm.googleapis.com")
            .addData("noticeID", "9").addData("title", "Gift").addData("msg", "A gift arrived").addData("broadcastAction", "com.game.PUSH").build())
        assertEquals("Gift", shadowOf(shadowOf(context.getSystemService(NotificationManager::class.java)).getNotification(9)!!).contentTitle)
        val broadcast = shadowOf(context as android.app.Application).broadcastIntents.last()
        assertEquals("com.game.PUSH" to context.packageName, broadcast.action to broadcast.`package`)
    }

    @Test
    fun foregroundPushSettingIsKept() {
        val setting = answer<Push.PushSetting?> { r -> Push.setForegroundPush(Push.PushSetting(false, true)) { _, s -> r(s) } }!!
        assertFalse(setting.isRemotePushEnabledWhileRunning())
        assertTrue(answer<Push.PushSetting?> { r -> Push.getForegroundPush { _, s -> r(s) } }!!.isLocalPushEnabledWhileRunning())
    }

    @Test
    fun localPushIsScheduledShownWhenDueAndCancelled() {
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
        val registered = answer<Push.LocalPush?> { r -> Push.registerLocalPush(Push.LocalPush(7, "Energy", "Your energy is full", 60)) { _, p -> r(p) } }
        assertEquals(7, registered!!.noticeId)
        val alarm = alarms.nextScheduledAlarm!!
        assertTrue(alarm.triggerAtTime - System.currentTimeMillis() in 50_000..60_000)

        LocalPushReceiver().onReceive(context, shadowOf(alarm.operation).savedIntent)
        val shown = shadowOf(context.getSystemService(NotificationManager::class.java)).getNotification(7)!!
        assertEquals("Energy", shadowOf(shown).contentTitle)

        Push.registerLocalPush(Push.LocalPush(8, "Raid", "The raid starts", 600)) { _, _ -> }
        Push.unregisterAllLocalPushes()
        val end = System.currentTimeMillis() + 5_000
        while (alarms.scheduledAlarms.isNotEmpty() && System.currentTimeMillis() < end) Thread.sleep(50)
        assertNull(alarms.nextScheduledAlarm)
    }
}
