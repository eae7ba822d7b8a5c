/*
 * Coordinates push notifications: it keeps an ordered list of remote push providers, forwards
 * Activity lifecycle, login and token re-registration events to each of them, and handles the
 * user's consent. Notice and night agreement, the foreground-display flags and the use-push, sound
 * and vibration toggles are stored in Property.INSTANCE as strings and parsed back on every read.
 * Most public entry points reject callers under the age-13 gate first and callers before SDK setup
 * second, and report failures through listener callbacks carrying ResultAPI codes. Local push work
 * is launched on a background coroutine scope, so those calls return before the work is done.
 */
package com.galvivo.push

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.galvivo.HiveActivity
import com.galvivo.Push
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.logger.LoggerImpl
import com.galvivo.standalone.HiveLifecycle
import java.util.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Process-wide singleton: the provider list, the coroutine scope and the callback field are shared
 * by every caller for the life of the process.
 */
internal object PushImpl {
    /**
     * Numeric flag codes used by setPush, setSound and setVib and their getters. Only 0 and 1 are
     * ever written back to storage: the setters fold 2 into 0 and every other value into 1.
     */
    enum class UsePushType(val value: Int) {
        USE_FALSE(0),//OFF
        USE_TRUE(1),//ON
        USE_FALSE_FROM_C2S(2),//Admin2User에서 OFF로 설정
        USE_TRUE_FROM_C2S(3),//Admin2User에서 ON로 설정
    }

    enum class LocalPushType {
        ANDROID_DEFAULT, //android 기본 푸시
        FACEBOOK_APP2USER //페이스북 app2user 푸시
    }

    /**
     * Callback that reports received pushes one at a time, giving each push's ID and how many
     * callbacks remain.
     */
    interface PushCallback {
        /**
         * 수신된 GCM 푸시의 ID와 남은 푸시 콜백 개수를 전달한다.
         */
        fun onReceivedGCMPush(pushID: Int, remainPushCallback: Int)

        /**
         * 수신된 LocalPush의 ID와 남은 푸시 콜백 개수를 전달한다.
         */
        fun onReceivedLocalPush(pushID: Int, remainPushCallback: Int)
    }

    enum class RemotePushType {
        FCM, ADM, FA2U
    }

    enum class RemotePushInfoType {
        Notice,
        Night
    }

    /**
     * Plain ArrayList that holds providers in the order they were added, which is also the order
     * in which every fan-out loop below calls them. It is not synchronized.
     */
    private val remotePushList = ArrayList<BaseRemotePush>()
    private val supervisorJob = SupervisorJob()
    /**
     * SupervisorJob means a failing local-push coroutine does not cancel the scope or the other
     * coroutines launched in it. Dispatchers.Default runs them on a shared thread pool, off the
     * caller's thread.
     */
    private val scope = CoroutineScope(Dispatchers.Default + supervisorJob)
    var c2sPushCallback: PushCallback? = null
    /**
     * Returns the stored token for the given provider type, or an empty string when none has been
     * saved, because each lookup passes "" as its default.
     */
    internal fun getRegisterdId(remotePushType: RemotePushType): String? {
        return when (remotePushType) {
            RemotePushType.FCM -> Property.INSTANCE.getValue(PushKeys.REGID_FCM, "")
            RemotePushType.ADM -> Property.INSTANCE.getValue(PushKeys.REGID_AMAZON, "")
            RemotePushType.FA2U -> Property.INSTANCE.getValue(PushKeys.REGID_FACEBOOK, "")
        }
    }

    fun addRemotePushInstance(remotePush: BaseRemotePush) {
        remotePushList.add(remotePush)
    }

    /**
     * Returns only the first provider of that type. If the same type is added twice, both copies
     * still receive every event, but only the earlier one is returned here.
     */
    fun getRemotePushInstance(remotePushType: RemotePushType): BaseRemotePush? {
        return remotePushList.firstOrNull { it.remotePushType == remotePushType }
    }

    fun initialize(cachedAccount: HiveLifecycle.HiveAccount?) {
        LoggerImpl.dL(Push.TAG, "[PushImpl::initialize] cachedAccount : $cachedAccount")
        // The task name is captured now, before migration, because migration may finish later
        // inside a network callback.
        val taskName = LoggerImpl.getCallMethodName(2)
        NotificationRegister.createNotificationChannel(HiveActivity.getRecentActivity())

        // When no notice agreement is stored, initializeCallback runs only after
        // PushNetwork.agreementInfo answers. Otherwise it runs synchronously within this call.
        migration(cachedAccount) {
            initializeCallback(cachedAccount, taskName)
        }
    }

    @Deprecated("22.0.0")
    fun setSenderIDs(userSenderIDs: Array<out String>?) {
        LoggerImpl.w(Push.TAG, "[setSenderIDs]")
    }

    fun onLogin() {
        for (push in remotePushList) {
            push.onLogin()
        }
    }

    fun onLogout() {
        for (push in remotePushList) {
            push.onLogout()
        }
    }

    /**
     * Passes null as the setting, unlike innerSetRemotePush. The second argument is only a label
     * naming the trigger.
     */
    fun onUpdateGameLanguage() {
        for (push in remotePushList) {
            push.registerToken(null, "updateGameLanguage")
        }
    }

    fun onUpdateServerId() {
        for (push in remotePushList) {
            push.registerToken(null, "updateServerId")
        }
    }

    fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        for (push in remotePushList) {
            push.onCreate(activity, savedInstanceState)
        }
    }

    fun onNewIntent(activity: Activity, intent: Intent?) {
        for (push in remotePushList) {
            push.onNewIntent(activity, intent)
        }
    }

    fun onStart(activity: Activity) {
        for (push in remotePushList) {
            push.onStart(activity)
        }
    }

    fun onResume(activity: Activity) {
        // The badge is cleared before any provider sees onResume.
        PushConfig.clearBadge(activity)
        for (push in remotePushList) {
            push.onResume(activity)
        }
    }

    fun onPause(activity: Activity) {
        for (push in remotePushList) {
            push.onPause(activity)
        }
    }

    fun onStop(activity: Activity) {
        for (push in remotePushList) {
            push.onStop(activity)
        }
    }

    /**
     * The activity argument is not forwarded. Providers get a parameterless onDestroy.
     */
    fun onDestroy(activity: Activity) {
        for (push in remotePushList) {
            push.onDestroy()
        }
    }

    /**
     * Applies the consent result. When the dialog was shown, the given setting is always saved.
     * When it was not shown, it is saved only if IS_AGREE_NOTICE has never been stored; the
     * "notFoundKey" default detects that. Example: showed=false with a stored "true" keeps the
     * stored choice unchanged.
     */
    fun onAgreement(showed: Boolean, remotePush: Push.RemotePush?) {
        LoggerImpl.i(Push.TAG, "[onAgreement] showed : $showed, remotePush : $remotePush")
        // A null setting is ignored in both cases.
        if (remotePush == null) {
            return
        }
        if (showed) {
            innerSetRemotePush(remotePush, "agreement")
        } else {
            if (Property.INSTANCE.getValue(
                    PushKeys.IS_AGREE_NOTICE, "notFoundKey"
                ) == "notFoundKey"
            ) {
                innerSetRemotePush(remotePush, "agreement")
            }
        }
    }

    @Suppress("RemoveRedundantQualifierName")
    fun getRemotePush(listener: Push.RemotePushListener?) {
        val taskName = LoggerImpl.getCallMethodName(2)
        // The age gate is checked before SDK setup, so an under-13 device gets PushAgeGateUnder13
        // even before setup. Both failure callbacks run synchronously on the caller's thread.
        if (ConfigurationImpl.getAgeGateU13("deviceToken")) {
            LoggerImpl.i(Push.TAG, "[getRemotePush] Push can't use because of age gate under 13 rule.")
            val resultAPI = ResultAPI(
                -7,
                ResultAPI.Code.PushAgeGateUnder13,
                "[getRemotePush] Push can't use because of age gate under 13 rule."
            )
            LoggerImpl.apiCallbackLog(Push.TAG, taskName, resultAPI.toString())
            listener?.onPushToken(resultAPI, null)
            return
        }
        if (!HiveLifecycle.isSdkSetup()) {
            LoggerImpl.i(Push.TAG, "[getRemotePush] Need to initialize or setup the SDK first.")
            val resultAPI = ResultAPI(
                -7,
                ResultAPI.Code.PushNotInitialized,
                ""
            )
            LoggerImpl.apiCallbackLog(Push.TAG, taskName, resultAPI.toString())
            listener?.onPushToken(resultAPI, null)
            return
        }
        // A missing key reads as "false", so a device with no stored consent reports both
        // agreements as off.
        val agreeNotice = Property.INSTANCE.getValue(PushKeys.IS_AGREE_NOTICE, "false").toBoolean()
        val agreeNight = Property.INSTANCE.getValue(PushKeys.IS_AGREE_NIGHT, "false").toBoolean()
        val remotePush = Push.RemotePush(agreeNotice, agreeNight)
        LoggerImpl.apiCallbackLog(Push.TAG, taskName, ResultAPI().toString())

        // Success is posted to the main looper, while the failure paths above call back directly.
        // The registration loop below therefore runs before the listener fires.
        Handler(Looper.getMainLooper()).post {
            listener?.onPushToken(ResultAPI(), remotePush)
        }
        // As a side effect, any provider that reports it still needs to send its token is asked to
        // register it.
        for (push in remotePushList) {
            if (push.isRequireSendToken()) {
                push.registerToken(null, "getPush")
            }
        }
    }

    /**
     * Synchronous variant: it returns false for the age gate and for missing setup instead of
     * reporting a result code. Otherwise it triggers the same token registration and returns the
     * single stored flag chosen by infoType.
     */
    fun getRemotePush(infoType: RemotePushInfoType): Boolean {
        if (ConfigurationImpl.getAgeGateU13("deviceToken")) {
            LoggerImpl.i(Push.TAG, "[getRemotePush] Push can't use because of age gate under 13 rule.")
            return false
        }
        if (!HiveLifecycle.isSdkSetup()) {
            LoggerImpl.i(Push.TAG, "[getRemotePush] Need to initialize or setup the SDK first.")
            return false
        }

        for (push in remotePushList) {
            if (push.isRequireSendToken()) {
                push.registerToken(null, "getPush")
            }
        }
        return when (infoType) {
            RemotePushInfoType.Notice -> {
                Property.INSTANCE.getValue(PushKeys.IS_AGREE_NOTICE, "false").toBoolean()
            }

            RemotePushInfoType.Night -> {
                Property.INSTANCE.getValue(PushKeys.IS_AGREE_NIGHT, "false").toBoolean()
            }
        }
    }

    @Suppress("RemoveRedundantQualifierName")
    fun setRemotePush(remotePush: Push.RemotePush?, listener: Push.RemotePushListener?) {
        val taskName = LoggerImpl.getCallMethodName(2)
        if (ConfigurationImpl.getAgeGateU13("deviceToken")) {
            LoggerImpl.i(Push.TAG, "[setRemotePush] Push can't use because of age gate under 13 rule.")
            val resultAPI = ResultAPI(
                -7,
                ResultAPI.Code.PushAgeGateUnder13,
                "[setRemotePush] Push can't use because of age gate under 13 rule."
            )
            if (listener != null) {
                LoggerImpl.apiCallbackLog(Push.TAG, taskName, resultAPI.toString())
                listener.onPushToken(resultAPI, null)
            }
            return
        }
        if (!HiveLifecycle.isSdkSetup()) {
            LoggerImpl.i(Push.TAG, "[setRemotePush] Need to initialize or setup the SDK first.")
            val resultAPI = ResultAPI(
                -7,
                ResultAPI.Code.PushNotInitialized,
                ""
            )
            if (listener != null) {
                LoggerImpl.apiCallbackLog(Push.TAG, taskName, resultAPI.toString())
                listener.onPushToken(resultAPI, null)
            }
            return
        }
        // A null setting fails with code -1 and PushInvalidParamRemotePush, while the gate
        // failures above use -7. The listener receives the null value back.
        if (remotePush == null) {
            LoggerImpl.i(Push.TAG, "[setRemotePush] No pushToken")
            val resultAPI = ResultAPI(
                -1,
                ResultAPI.Code.PushInvalidParamRemotePush,
                "Invalid Param (RemotePush)"
            )
            if (listener != null) {
                LoggerImpl.apiCallbackLog(Push.TAG, taskName, resultAPI.toString())
                listener.onPushToken(resultAPI, remotePush)
            }
            return
        }
        // The setting is saved and every provider's registerToken has returned before the listener
        // is told of success on the caller's thread.
        innerSetRemotePush(remotePush, "setPush")
        listener?.onPushToken(ResultAPI(), remotePush)
    }

    @Suppress("RemoveRedundantQualifierName")
    private fun innerSetRemotePush(remotePushSetting: Push.RemotePush?, logMessage: String) {
        if (remotePushSetting == null) {
            return
        }
        Property.INSTANCE.setValue(
            PushKeys.IS_AGREE_NOTICE,
            if (remotePushSetting.isAgreeNotice()) "true" else "false"
        )
        Property.INSTANCE.setValue(
            PushKeys.IS_AGREE_NIGHT,
            if (remotePushSetting.isAgreeNight()) "true" else "false"
        )
        Property.INSTANCE.writeProperties()
        for (push in remotePushList) {
            push.registerToken(remotePushSetting, logMessage)
        }
    }

    @Suppress("RemoveRedundantQualifierName")
    fun getForegroundPush(listener: Push.PushSettingListener?) {
        val taskName = LoggerImpl.getCallMethodName(2)
        if (ConfigurationImpl.getAgeGateU13("deviceToken")) {
            LoggerImpl.i(Push.TAG, "[getForegroundPush] Push can't use because of age gate under 13 rule.")
            val resultAPI = ResultAPI(
                -7,
                ResultAPI.Code.PushAgeGateUnder13,
                "[getForegroundPush] Push can't use because of age gate under 13 rule."
            )
            LoggerImpl.apiCallbackLog(Push.TAG, taskName, resultAPI.toString())
            listener?.onPushSetting(resultAPI, null)
            return
        }
        if (!HiveLifecycle.isSdkSetup()) {
            // The not-setup failure goes straight to the listener, without the apiCallbackLog call
            // used on the age-gate path.
            listener?.onPushSetting(
                ResultAPI(
                    -7,
                    ResultAPI.Code.PushNotInitialized,
                    ""
                ), null
            )
            return
        }
        // A missing key reads as "true", so foreground display defaults to enabled for both remote
        // and local pushes.
        val isRemoteEnabled =
            Property.INSTANCE.getValue(PushKeys.IS_REMOTE_ENABLED_ON_RUNNING, "true").toBoolean()
        val isLocalEnabled =
            Property.INSTANCE.getValue(PushKeys.IS_LOCAL_ENABLED_ON_RUNNING, "true").toBoolean()
        val pushSetting = Push.PushSetting(isRemoteEnabled, isLocalEnabled)
        listener?.onPushSetting(ResultAPI(), pushSetting)
    }

    @Suppress("RemoveRedundantQualifierName")
    fun setForegroundPush(pushSetting: Push.PushSetting, listener: Push.PushSettingListener?) {
        val taskName = LoggerImpl.getCallMethodName(2)
        if (ConfigurationImpl.getAgeGateU13("deviceToken")) {
            LoggerImpl.i(Push.TAG, "[setForegroundPush] Push can't use because of age gate under 13 rule.")
            val resultAPI = ResultAPI(
                -7,
                ResultAPI.Code.PushAgeGateUnder13,
                "[setForegroundPush] Push can't use because of age gate under 13 rule."
            )
            LoggerImpl.apiCallbackLog(Push.TAG, taskName, resultAPI.toString())
            listener?.onPushSetting(resultAPI, null)
            return
        }
        if (!HiveLifecycle.isSdkSetup()) {
            listener?.onPushSetting(ResultAPI(
                    -7,
                    ResultAPI.Code.PushNotInitialized,
                    "")
                , null)
            return
        }

        // Each Boolean is stored through toString(), which gives the same "true" or "false"
        // strings that the getters parse.
        Property.INSTANCE.setValue(
            PushKeys.IS_REMOTE_ENABLED_ON_RUNNING,
            pushSetting.isRemotePushEnabledWhileRunning().toString()
        )
        Property.INSTANCE.setValue(
            PushKeys.IS_LOCAL_ENABLED_ON_RUNNING,
            pushSetting.isLocalPushEnabledWhileRunning().toString()
        )
        Property.INSTANCE.writeProperties()
        // The result is read back from storage through getForegroundPush rather than echoing
        // pushSetting. That repeats both gate checks, which pass here because they just passed
        // above.
        getForegroundPush(listener)
    }

    /**
     * Each call launches its own coroutine and returns at once. Coroutines on Dispatchers.Default
     * can run in parallel, so a register followed by an unregister of the same ID is not
     * guaranteed to run in that order.
     */
    fun registerLocalPush(localPush: Push.LocalPush?, listener: Push.LocalPushListener?) {
        scope.launch {
            registerLocalPushCoroutine(listener, localPush)
        }
    }

    fun unregisterLocalPush(noticeID: Int) {
        scope.launch {
            unregisterLocalPushCoroutine(noticeID)
        }
    }

    fun unregisterLocalPushes(noticeIDs: ArrayList<Int>) {
        scope.launch {
            unregisterLocalPushesCoroutine(noticeIDs)
        }
    }

    fun unregisterAllLocalPush() {
        scope.launch {
            unregisterAllLocalPushCoroutine()
        }
    }

    /**
     * hard permission 체크. true or false는 사용자가 직접 결정한다.
     */
    fun requestPushPermission() {
        val sdkInt = Build.VERSION.SDK_INT
        val recentActivity = HiveActivity.getRecentActivity()

        // The runtime POST_NOTIFICATIONS request is made only when both the device and the app's
        // targetSdkVersion are at API 33 (TIRAMISU) or higher. On older levels, Android shows
        // notifications without that runtime permission, so only the channel is created.
        if (sdkInt >= Build.VERSION_CODES.TIRAMISU &&
            recentActivity.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.TIRAMISU
        ) {
            try {
                // The request code is random in the range 0 until 65500, so it is not a fixed
                // value a result handler can match against.
                recentActivity.requestPermissions(
                    arrayOf("android.permission.POST_NOTIFICATIONS"),
                    Random().nextInt(65500)
                )
            } catch (e: Throwable) {
                // 실패는 무시한다.
            }
        } else {
            NotificationRegister.createNotificationChannel(recentActivity)
        }
    }

    /**
     * 저장된 notice 동의 값이 없으면 서버에서 동의 정보를 받아온 뒤 callback을 호출하고,
     * 값이 있으면 바로 callback을 호출한다.
     */
    private fun migration(hiveAccount: HiveLifecycle.HiveAccount?, callback: () -> Unit) {
        // Called with no default, so the value may be null. Both null and blank count as "never
        // migrated".
        val isAgreeNotice = Property.INSTANCE.getValue(PushKeys.IS_AGREE_NOTICE)
        if (isAgreeNotice.isNullOrBlank()) {
            LoggerImpl.i(Push.TAG, "[getRemotePush] migration...")
            // The given callback is wrapped by agreementInfoCallback and passed to the network
            // request, so when it runs depends on that request.
            PushNetwork.agreementInfo(
                hiveAccount,
                agreementInfoCallback(callback)
            )
        } else {
            callback()
        }
    }

    /**
     * Reads only the FCM token and uses no default, so it can return null where
     * getRegisterdId(FCM) would return "".
     */
    fun getRegistrationId(): String? {
        LoggerImpl.i(Push.TAG, "[getRegistrationId]")
        return Property.INSTANCE.getValue(PushKeys.REGID_FCM)
    }

    /**
     * Stores "0" for 0 or 2 and "1" for any other value. Example: setPush(3) and setPush(-5) both
     * store "1".
     */
    fun setPush(push: Int) {
        LoggerImpl.i(Push.TAG, "[setPush] set value : $push")

        // Same folding is used for sound and vibration below.
        if (push == UsePushType.USE_FALSE.value || push == UsePushType.USE_FALSE_FROM_C2S.value) {
            LoggerImpl.i(Push.TAG, "[setPush] set value, convert to 0")
            Property.INSTANCE.setValue(PushKeys.USE_PUSH, UsePushType.USE_FALSE.value.toString())
        } else {
            LoggerImpl.i(Push.TAG, "[setPush] set value, convert to 1")
            Property.INSTANCE.setValue(PushKeys.USE_PUSH, UsePushType.USE_TRUE.value.toString())
        }
        Property.INSTANCE.writeProperties()
    }

    /**
     * A missing or empty value means enabled (1). A stored "2" from older data is rewritten as
     * "0", and any other unknown string, such as "3", is rewritten as "1", so later reads take the
     * fast "0" or "1" branches.
     */
    fun getPush(): Int {
        LoggerImpl.i(Push.TAG, "[getPush]")

        val savedValue = Property.INSTANCE.getValue(PushKeys.USE_PUSH)
        if (savedValue.isNullOrEmpty())
            return UsePushType.USE_TRUE.value

        when (savedValue) {
            "0" -> {
                LoggerImpl.i(Push.TAG, "[getPush] save 0")
                return UsePushType.USE_FALSE.value
            }
            "1" -> {
                LoggerImpl.i(Push.TAG, "[getPush] save 1")
                return UsePushType.USE_TRUE.value
            }
            "2" -> {
                LoggerImpl.i(Push.TAG, "[getPush] save 0 (convert 2 to 0)")
                Property.INSTANCE.setValue(PushKeys.USE_PUSH, UsePushType.USE_FALSE.value.toString())
                Property.INSTANCE.writeProperties()
                return UsePushType.USE_FALSE.value
            }
            else -> {
                LoggerImpl.i(Push.TAG, "[getPush] save 1 (convert other to 1)")
                Property.INSTANCE.setValue(PushKeys.USE_PUSH, UsePushType.USE_TRUE.value.toString())
                Property.INSTANCE.writeProperties()
                return UsePushType.USE_TRUE.value
            }
        }
    }

    fun setSound(sound: Int) {
        LoggerImpl.i(Push.TAG, "[setSound] set value : $sound")

        if (sound == UsePushType.USE_FALSE.value || sound == UsePushType.USE_FALSE_FROM_C2S.value) {
            Property.INSTANCE.setValue(PushKeys.USE_SOUND, UsePushType.USE_FALSE.value.toString())
        } else {
            Property.INSTANCE.setValue(PushKeys.USE_SOUND, UsePushType.USE_TRUE.value.toString())
        }
        Property.INSTANCE.writeProperties()
    }

    /**
     * Same parsing and normalization as getPush, applied to the USE_SOUND key.
     */
    fun getSound(): Int {
        LoggerImpl.i(Push.TAG, "[getSound]")

        val savedValue = Property.INSTANCE.getValue(PushKeys.USE_SOUND)
        if (savedValue.isNullOrEmpty())
            return UsePushType.USE_TRUE.value

        when (savedValue) {
            "0" -> {
                LoggerImpl.i(Push.TAG, "[getSound] save 0")
                return UsePushType.USE_FALSE.value
            }
            "1" -> {
                LoggerImpl.i(Push.TAG, "[getSound] save 1")
                return UsePushType.USE_TRUE.value
            }
            "2" -> {
                LoggerImpl.i(Push.TAG, "[getSound] save 0 (convert 2 to 0)")
                Property.INSTANCE.setValue(PushKeys.USE_SOUND, UsePushType.USE_FALSE.value.toString())
                Property.INSTANCE.writeProperties()
                return UsePushType.USE_FALSE.value
            }
            else -> {
                LoggerImpl.i(Push.TAG, "[getSound] save 1 (convert other to 1)")
                Property.INSTANCE.setValue(PushKeys.USE_SOUND, UsePushType.USE_TRUE.value.toString())
                Property.INSTANCE.writeProperties()
                return UsePushType.USE_TRUE.value
            }
        }
    }

    fun setVib(vib: Int) {
        LoggerImpl.i(Push.TAG, "[setVib] set value : $vib")

        if (vib == UsePushType.USE_FALSE.value || vib == UsePushType.USE_FALSE_FROM_C2S.value) {
            Property.INSTANCE.setValue(PushKeys.USE_VIB, UsePushType.USE_FALSE.value.toString())
        } else {
            Property.INSTANCE.setValue(PushKeys.USE_VIB, UsePushType.USE_TRUE.value.toString())
        }
        Property.INSTANCE.writeProperties()
    }

    /**
     * Same parsing and normalization as getPush, applied to the USE_VIB key.
     */
    fun getVib(): Int {
        LoggerImpl.i(Push.TAG, "[getVib]")

        val savedValue = Property.INSTANCE.getValue(PushKeys.USE_VIB)
        if (savedValue.isNullOrEmpty())
            return UsePushType.USE_TRUE.value

        when (savedValue) {
            "0" -> {
                LoggerImpl.i(Push.TAG, "[getVib] save 0")
                return UsePushType.USE_FALSE.value
            }
            "1" -> {
                LoggerImpl.i(Push.TAG, "[getVib] save 1")
                return UsePushType.USE_TRUE.value
            }
            "2" -> {
                LoggerImpl.i(Push.TAG, "[getVib] save 0 (convert 2 to 0)")
                Property.INSTANCE.setValue(PushKeys.USE_VIB, UsePushType.USE_FALSE.value.toString())
                Property.INSTANCE.writeProperties()
                return UsePushType.USE_FALSE.value
            }
            else -> {
                LoggerImpl.i(Push.TAG, "[getVib] save 1 (convert other to 1)")
                Property.INSTANCE.setValue(PushKeys.USE_VIB, UsePushType.USE_TRUE.value.toString())
                Property.INSTANCE.writeProperties()
                return UsePushType.USE_TRUE.value
            }
        }
    }

    fun sendPushCallback(pushCallback: PushCallback?) {
        LoggerImpl.i(Push.TAG, "[sendPushCallback]")

        // Delegates entirely to PushConfig, which decides how received pushes are reported to the
        // callback.
        PushConfig.sendReceivedPushWithCallback(pushCallback)
    }

    /**
     * Sets the remote and local foreground flags to the same value together. This changes Property
     * values without calling writeProperties.
     */
    fun setOperationOnRunning(isOn: Boolean) {
        LoggerImpl.i(Push.TAG, "[setOperationOnRunning] set value : $isOn")

        if (isOn) {
            Property.INSTANCE.setValue(PushKeys.IS_REMOTE_ENABLED_ON_RUNNING, "true")
            Property.INSTANCE.setValue(PushKeys.IS_LOCAL_ENABLED_ON_RUNNING, "true")
        } else {
            Property.INSTANCE.setValue(PushKeys.IS_REMOTE_ENABLED_ON_RUNNING, "false")
            Property.INSTANCE.setValue(PushKeys.IS_LOCAL_ENABLED_ON_RUNNING, "false")
        }
    }

    fun setOperationLocalPushOnRunning(isOn: Boolean) {
        LoggerImpl.i(Push.TAG, "[setOperationLocalPushOnRunning] set value : $isOn")

        if (isOn) {
            Property.INSTANCE.setValue(PushKeys.IS_LOCAL_ENABLED_ON_RUNNING, "true")
        } else {
            Property.INSTANCE.setValue(PushKeys.IS_LOCAL_ENABLED_ON_RUNNING, "false")
        }
    }

    fun setOperationRemotePushOnRunning(isOn: Boolean) {
        LoggerImpl.i(Push.TAG, "[setOperationRemotePushOnRunning] set value : $isOn")

        if (isOn) {
            Property.INSTANCE.setValue(PushKeys.IS_REMOTE_ENABLED_ON_RUNNING, "true")
        } else {
            Property.INSTANCE.setValue(PushKeys.IS_REMOTE_ENABLED_ON_RUNNING, "false")
        }
    }

    fun getOperationLocalPushOnRunning(): Int {
        LoggerImpl.i(Push.TAG, "[getOperationLocalPushOnRunning]")

        // Empty or missing means enabled (1). Otherwise only the exact string "true" gives 1.
        // Unlike the toBoolean parsing in getForegroundPush, "TRUE" here gives 0.
        val isLocalEnable = Property.INSTANCE.getValue(PushKeys.IS_LOCAL_ENABLED_ON_RUNNING)
        return when {
            isLocalEnable.isNullOrEmpty() -> {
                1
            }
            Property.INSTANCE.getValue(PushKeys.IS_LOCAL_ENABLED_ON_RUNNING) == "true" -> {
                1
            }
            else -> {
                0
            }
        }
    }

    fun getOperationRemotePushOnRunning(): Int {
        LoggerImpl.i(Push.TAG, "[getOperationRemotePushOnRunning]")

        // Same rules as getOperationLocalPushOnRunning, applied to the remote flag.
        val isRemoteEnable = Property.INSTANCE.getValue(PushKeys.IS_REMOTE_ENABLED_ON_RUNNING)
        return when {
            isRemoteEnable.isNullOrEmpty() -> {
                1
            }
            Property.INSTANCE.getValue(PushKeys.IS_REMOTE_ENABLED_ON_RUNNING) == "true" -> {
                1
            }
            else -> {
                0
            }
        }
    }

    /**
     * Has the same effect as assigning the public c2sPushCallback field directly, apart from the
     * log line.
     */
    fun setC2SPushCallback(pushCallback: PushCallback?) {
        LoggerImpl.i(Push.TAG, "[setC2SPushCallback]")

        this.c2sPushCallback = pushCallback
    }
}
