package com.galvivo.push

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.galvivo.Push
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.logger.LoggerImpl
import org.json.JSONObject

/* Local pushes: an alarm per notice id (AlarmManager), shown by LocalPushReceiver when it goes off. */

private fun scheduled(): JSONObject = runCatching { JSONObject(Property.INSTANCE.getValue(PushKeys.LOCAL_PUSHES, "{}")) }.getOrDefault(JSONObject())

private fun keep(pushes: JSONObject) {
    Property.INSTANCE.setValue(PushKeys.LOCAL_PUSHES, pushes.toString())
    Property.INSTANCE.writeProperties()
}

private fun alarm(context: Context, noticeId: Int, localPush: Push.LocalPush?): PendingIntent =
    PendingIntent.getBroadcast(
        context, noticeId,
        Intent(context, LocalPushReceiver::class.java).apply {
            localPush?.let { putExtra("noticeID", it.noticeId).putExtra("title", it.title).putExtra("msg", it.msg) }
        },
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

internal fun registerLocalPushCoroutine(listener: Push.LocalPushListener?, localPush: Push.LocalPush?) {
    if (localPush == null) {
        listener?.onLocalPush(ResultAPI(-1, ResultAPI.Code.PushInvalidParamRemotePush, "Invalid Param (LocalPush)"), null)
        return
    }
    val context = HiveCoreInitializer.initContext
    val at = System.currentTimeMillis() + localPush.after * 1000
    context.getSystemService(AlarmManager::class.java).set(AlarmManager.RTC_WAKEUP, at, alarm(context, localPush.noticeId, localPush))
    keep(scheduled().put(localPush.noticeId.toString(), localPush.toJson().put("at", at)))
    LoggerImpl.d(Push.TAG, "[registerLocalPush] ${localPush.noticeId} at $at")
    listener?.onLocalPush(ResultAPI(), localPush)
}

internal fun unregisterLocalPushCoroutine(noticeID: Int) = unregisterLocalPushesCoroutine(arrayListOf(noticeID))

internal fun unregisterLocalPushesCoroutine(noticeIDs: ArrayList<Int>) {
    val context = HiveCoreInitializer.initContext
    val pushes = scheduled()
    noticeIDs.forEach {
        context.getSystemService(AlarmManager::class.java).cancel(alarm(context, it, null))
        pushes.remove(it.toString())
    }
    keep(pushes)
}

internal fun unregisterAllLocalPushCoroutine() =
    unregisterLocalPushesCoroutine(ArrayList(scheduled().keys().asSequence().mapNotNull { it.toIntOrNull() }.toList()))

/** shows a local push when its alarm goes off */
class LocalPushReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val id = intent.getIntExtra("noticeID", 0)
        keep(scheduled().apply { remove(id.toString()) })
        val push = PushConfig.setReceiveData(context, PushConfig.setReceiveDataNew(context, intent)) ?: return
        if (push.getBooleanExtra("isRemotePushOperation", true)) PushConfig.setPushType(context, push)
    }
}
