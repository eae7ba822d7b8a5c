package com.galvivo

import com.galvivo.logger.LoggerImpl
import com.galvivo.push.PushImpl
import org.json.JSONObject

/**
 * Push: the player's remote-push consent (notices, night-time notices) sent with the device's push
 * token, whether pushes show while the game runs, and local pushes scheduled on the device.
 */
object Push {
    @JvmStatic val TAG: String = Push::class.java.simpleName

    /** whether the player agrees to remote notices and to notices at night */
    class RemotePush(private val isAgreeNotice: Boolean, private val isAgreeNight: Boolean) {
        fun isAgreeNotice(): Boolean = isAgreeNotice
        fun isAgreeNight(): Boolean = isAgreeNight

        fun toJson(): JSONObject = JSONObject().put("isAgreeNotice", isAgreeNotice).put("isAgreeNight", isAgreeNight)

        override fun toString(): String = "RemotePush(isAgreeNotice=$isAgreeNotice, isAgreeNight=$isAgreeNight)"
    }

    /** whether remote and local pushes show while the game runs */
    class PushSetting(private val useForegroundRemotePush: Boolean, private val useForegroundLocalPush: Boolean) {
        fun isRemotePushEnabledWhileRunning(): Boolean = useForegroundRemotePush
        fun isLocalPushEnabledWhileRunning(): Boolean = useForegroundLocalPush

        fun toJson(): JSONObject = JSONObject()
            .put("useForegroundRemotePush", useForegroundRemotePush)
            .put("useForegroundLocalPush", useForegroundLocalPush)
    }

    /** a notification shown [after] seconds from now, under [noticeId] */
    class LocalPush(val noticeId: Int, val title: String, val msg: String, val after: Long) {
        fun toJson(): JSONObject = JSONObject().put("noticeId", noticeId).put("title", title).put("msg", msg).put("after", after)

        companion object {
            fun fromJson(json: JSONObject?): LocalPush? = json?.let {
                LocalPush(it.optInt("noticeId"), it.optString("title"), it.optString("msg"), it.optLong("after"))
            }
        }
    }

    fun interface RemotePushListener {
        fun onPushToken(result: ResultAPI, remotePush: RemotePush?)
    }

    fun interface PushSettingListener {
        fun onPushSetting(result: ResultAPI, pushSetting: PushSetting?)
    }

    fun interface LocalPushListener {
        fun onLocalPush(result: ResultAPI, localPush: LocalPush?)
    }

    @JvmStatic
    fun getRemotePush(listener: RemotePushListener) {
        LoggerImpl.apiCalledLog(TAG, "")
        PushImpl.getRemotePush(listener)
    }

    @JvmStatic
    fun setRemotePush(remotePush: RemotePush?, listener: RemotePushListener) {
        LoggerImpl.apiCalledLog(TAG, "remotePush = $remotePush")
        PushImpl.setRemotePush(remotePush, listener)
    }

    @JvmStatic
    fun registerLocalPush(localPush: LocalPush?, listener: LocalPushListener) {
        LoggerImpl.apiCalledLog(TAG, "noticeId = ${localPush?.noticeId}")
        PushImpl.registerLocalPush(localPush, listener)
    }

    @JvmStatic
    fun unregisterLocalPush(noticeId: Int) {
        LoggerImpl.apiCalledLog(TAG, "noticeId = $noticeId")
        PushImpl.unregisterLocalPush(noticeId)
    }

    @JvmStatic
    fun unregisterLocalPushes(noticeIds: ArrayList<Int>) {
        LoggerImpl.apiCalledLog(TAG, "noticeIds = $noticeIds")
        PushImpl.unregisterLocalPushes(noticeIds)
    }

    @JvmStatic
    fun unregisterAllLocalPushes() {
        LoggerImpl.apiCalledLog(TAG, "")
        PushImpl.unregisterAllLocalPush()
    }

    @JvmStatic
    fun setForegroundPush(pushSetting: PushSetting, listener: PushSettingListener) {
        LoggerImpl.apiCalledLog(TAG, "")
        PushImpl.setForegroundPush(pushSetting, listener)
    }

    @JvmStatic
    fun getForegroundPush(listener: PushSettingListener) {
        LoggerImpl.apiCalledLog(TAG, "")
        PushImpl.getForegroundPush(listener)
    }

    @JvmStatic
    fun requestPushPermission() {
        LoggerImpl.apiCalledLog(TAG, "")
        PushImpl.requestPushPermission()
    }
}
