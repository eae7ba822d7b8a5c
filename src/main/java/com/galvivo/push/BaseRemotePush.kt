package com.galvivo.push

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.galvivo.Push
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import com.galvivo.standalone.HiveLifecycle

/**
 * A remote-push service (FCM, ...): its token, registered with the push server together with the
 * player's consent whenever either changes.
 */
internal abstract class BaseRemotePush(context: Context, val remotePushType: PushImpl.RemotePushType) {
    var enablePush = false
    var baseRemotePushContext: Context = context

    open fun initialize(cachedAccount: HiveLifecycle.HiveAccount?) {}

    open fun onLogin() = registerToken(null, "login")

    open fun onLogout() = registerToken(null, "logout")

    /** sends the token and the consent ([remotePush], else the one kept) to the push server */
    fun registerToken(remotePush: Push.RemotePush?, logMessage: String) {
        val token = PushImpl.getRegisterdId(remotePushType)
        if (!enablePush || token.isNullOrBlank()) {
            LoggerImpl.d(Push.TAG, "[registerToken] $remotePushType ($logMessage): no token yet")
            return
        }
        val consent = remotePush ?: Push.RemotePush(
            Property.INSTANCE.getValue(PushKeys.IS_AGREE_NOTICE, "false").toBoolean(),
            Property.INSTANCE.getValue(PushKeys.IS_AGREE_NIGHT, "false").toBoolean()
        )
        PushNetwork.registerToken(remotePushType, token, consent) { isSuccess ->
            LoggerImpl.d(Push.TAG, "[registerToken] $remotePushType ($logMessage): $isSuccess")
            if (isSuccess) {
                Property.INSTANCE.setValue(PushKeys.SENT_TOKEN + remotePushType.name, token)
                Property.INSTANCE.writeProperties()
            }
        }
    }

    /** true when the token has not been registered with the push server yet */
    fun isRequireSendToken(): Boolean {
        val token = PushImpl.getRegisterdId(remotePushType)
        return enablePush && !token.isNullOrBlank() && token != Property.INSTANCE.getValue(PushKeys.SENT_TOKEN + remotePushType.name)
    }

    open fun onCreate(activity: Activity, savedInstanceState: Bundle?) {}
    open fun onNewIntent(activity: Activity, intent: Intent?) {}
    open fun onStart(activity: Activity) {}
    open fun onResume(activity: Activity) {}
    open fun onPause(activity: Activity) {}
    open fun onStop(activity: Activity) {}
    open fun onDestroy() {}
}
