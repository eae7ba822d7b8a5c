package com.galvivo.push

import com.galvivo.Push
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.pushv4.AgreementInfo
import com.galvivo.standalone.HiveLifecycle

/** PushImpl.initialize's last step: every remote-push service starts with the account */
internal fun initializeCallback(cachedAccount: HiveLifecycle.HiveAccount?, taskName: String) {
    LoggerImpl.d(Push.TAG, "[$taskName] remote push services start")
    PushImpl.RemotePushType.values().forEach { PushImpl.getRemotePushInstance(it)?.initialize(cachedAccount) }
}

/** keeps the consent the push server had for the player (when it had one), then goes on with [callback] */
internal fun agreementInfoCallback(callback: () -> Unit): (AgreementInfo) -> Unit = { agreementInfo ->
    val data = agreementInfo.response.data
    if (agreementInfo.response.isSuccess && data.has("agree_notice")) {
        Property.INSTANCE.setValue(PushKeys.IS_AGREE_NOTICE, data.optBoolean("agree_notice").toString())
        Property.INSTANCE.setValue(PushKeys.IS_AGREE_NIGHT, data.optBoolean("agree_night").toString())
        Property.INSTANCE.writeProperties()
    }
    callback()
}
