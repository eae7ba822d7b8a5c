package com.galvivo.push

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import com.galvivo.HiveActivity
import com.galvivo.base.Property

/**
 * What a received push does: shown as a notification unless the game runs and has pushes off while
 * running, and kept until the game asks for the pushes it received.
 */
internal object PushConfig {
    private val received = ArrayList<Intent>()

    /** the game came to the front: the notifications shown are cleared */
    fun clearBadge(activity: Activity) {
        runCatching { NotificationManagerCompat.from(activity).cancelAll() }
    }

    /** hands every push received so far to [pushCallback] (id and how many are left), then forgets them */
    fun sendReceivedPushWithCallback(pushCallback: PushImpl.PushCallback?) {
        val pushes = synchronized(received) { received.toList().also { received.clear() } }
        pushes.forEachIndexed { index, push ->
            val id = push.getIntExtra("noticeID", 0)
            val remain = pushes.size - index - 1
            if (push.getBooleanExtra("isRemotePush", false)) pushCallback?.onReceivedGCMPush(id, remain)
            else pushCallback?.onReceivedLocalPush(id, remain)
        }
    }

    /** marks whether the push is to be shown: not while the game runs with pushes of its kind off */
    fun setReceiveDataNew(context: Context, intent: Intent): Intent? {
        val key = if (intent.getBooleanExtra("isRemotePush", false)) PushKeys.IS_REMOTE_ENABLED_ON_RUNNING else PushKeys.IS_LOCAL_ENABLED_ON_RUNNING
        val running = HiveActivity.isActivityInitialized()
        val show = !running || Property.INSTANCE.getValue(key, "true").toBoolean()
        return intent.putExtra("isRemotePushOperation", show)
    }

    /** keeps the push for sendReceivedPushWithCallback */
    fun setReceiveData(context: Context, intent: Intent?): Intent? {
        intent ?: return null
        synchronized(received) { received.add(intent) }
        return intent
    }

    /** shows the push as a notification (extras title, msg, noticeID) */
    fun setPushType(context: Context, intent: Intent) {
        NotificationRegister.notify(context, intent.getIntExtra("noticeID", 0), intent.getStringExtra("title"), intent.getStringExtra("msg"))
    }
}
