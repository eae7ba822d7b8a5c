package com.galvivo.authv4.devicemanagement.serviceflow

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.galvivo.authv4.devicemanagement.ui.A5_2_RegistrationGuideUi
import com.galvivo.authv4.devicemanagement.ui.A6_ErrorGuideUi
import com.galvivo.authv4.devicemanagement.ui.model.OnBaseButtonListener
import com.galvivo.authv4.devicemanagement.ui.model.OnVerifyIdentityListener
import com.galvivo.core.startActivityCatching
import com.galvivo.protocol.UrlManager

/** A2 consent given: A3 asks the phone number and the code sent to it */
internal class PersonalInfoListener(private val guide: A1_SubscriptionGuide) : OnBaseButtonListener {
    override fun onActive(summit: Bundle?) {
        guide.a3.show(object : OnVerifyIdentityListener {
            override fun onSend(summit: Bundle) {
                guide.inputPhoneCode = summit.getString("phoneCode")?.removePrefix("+")
                guide.inputPhoneNumber = summit.getString("phoneNumber")
                guide.smsSend()
            }

            override fun onActive(summit: Bundle?) = guide.smsVerify(summit?.getString("code"))

            override fun onCancel() = end()

            override fun onClose() = end()

            private fun end() {
                guide.callback(false)
                guide.a3.finish()
            }
        })
        guide.a2.finish()
    }

    override fun onCancel() = onClose()

    override fun onClose() {
        guide.callback(false)
        guide.a2.finish()
    }
}

/** A5-2 read: the subscription is done */
internal class RegistrationGuideListener(private val guide: A1_SubscriptionGuide, private val ui: A5_2_RegistrationGuideUi) : OnBaseButtonListener {
    override fun onActive(summit: Bundle?) = onClose()

    override fun onCancel() = onClose()

    override fun onClose() {
        guide.callback(true)
        ui.finish()
    }
}

/** the error guide of a failed registration closed: the subscription ends unfinished */
internal class ErrorCallback(private val guide: A1_SubscriptionGuide) : (Boolean) -> Unit {
    override fun invoke(b: Boolean) {
        guide.callback(false)
        guide.a3.finish()
    }
}

/** A6's buttons: customer support (cancel) opens its page, the others close the guide */
internal class ErrorGuideListener(
    private val listener: (Boolean) -> Unit,
    private val ui: A6_ErrorGuideUi,
    private val guide: A1_SubscriptionGuide
) : OnBaseButtonListener {
    override fun onActive(summit: Bundle?) = onClose()

    override fun onCancel() {
        guide.activity.startActivityCatching(Intent(Intent.ACTION_VIEW, Uri.parse(UrlManager.WithHive.customerAsk)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    override fun onClose() {
        ui.finish()
        listener(false)
    }
}
