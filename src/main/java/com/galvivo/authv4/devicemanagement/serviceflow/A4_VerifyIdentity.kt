/*
 * Shows an auth-code entry screen for a phone number, and reports through the listener whether the
 * user entered a valid SMS code, together with the signature that code was checked against. start
 * wires the screen buttons to smsSend (resend) and smsVerify (submit). A signature may be passed
 * in from an earlier send; each successful resend replaces it. Cancel and close report false, and
 * a successful verify reports true and closes the screen.
 */
package com.galvivo.authv4.devicemanagement.serviceflow

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.galvivo.authv4.devicemanagement.DeviceManagement
import com.galvivo.authv4.devicemanagement.DeviceManagementNetwork
import com.galvivo.authv4.devicemanagement.R
import com.galvivo.authv4.devicemanagement.ui.A4_VerifyIdentityAuthCodeUi
import com.galvivo.authv4.devicemanagement.ui.model.OnVerifyIdentityAuthCodeListener
import com.galvivo.core.startActivityCatching
import com.galvivo.protocol.UrlManager
import com.galvivo.standalone.HiveLifecycle

/**
 * useApi names the server operation the SMS is sent for; it is passed through to smsSend
 * unchanged.
 */
class A4_VerifyIdentity(
    private val activity: Activity,
    private val account: HiveLifecycle.HiveAccount,
    private val phoneCode: String?,
    private val phoneNumber: String?,
    private val useApi: String,
    private var signature: String? = null,
    private val isSubscriptionGuide: Boolean = false,
    private var listener: ((Boolean, String?) -> Unit)?
) {
    /**
     * The screen label is built from the code and number; for example, code "1" and number
     * "5550100" give "+1 5550100".
     */
    val a4 = A4_VerifyIdentityAuthCodeUi(activity, "+$phoneCode $phoneNumber", DeviceManagement.hideCustomerSupport())

    /**
     * Passes the current signature along with the result, then drops the listener so the result is
     * delivered at most once.
     */
    fun callback(b: Boolean) {
        listener?.invoke(b, signature)
        listener = null
    }

    fun start() {
        a4.show(object: OnVerifyIdentityAuthCodeListener {
            override fun onResend() {
                smsSend()
            }

            // The entered code is read from the bundle key "code"; if the key is missing,
            // smsVerify receives null and shows the wrong-code message.
            override fun onActive(summit: Bundle?) {
                smsVerify(summit?.getString("code"))
            }

            override fun onCancel() {
                callback(false)
                a4.finish()
            }

            override fun onClose() {
                callback(false)
                a4.finish()
            }

            // Opens the customer-support URL in an external viewer; FLAG_ACTIVITY_NEW_TASK starts
            // it outside the current task.
            override fun onContactCustomerSupport() {
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(UrlManager.WithHive.customerAsk))
                browserIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivityCatching(browserIntent)
            }
        })
    }

    private fun smsSend() {
        // Phone code and number are sent only during the subscription flow; in other flows both
        // are null.
        DeviceManagementNetwork.smsSend(
            account,
            if (isSubscriptionGuide) phoneCode else null,
            if (isSubscriptionGuide) phoneNumber else null,
            useApi
        ) {
            if (it.isSuccess) {
                // Restarts the screen timer only after a successful resend, and the new signature
                // replaces the old one for later verifies.
                signature = it.signature
                a4.setTimerReset()
            } else {
                // Uses the same code-to-message mapping as the subscription guide's send, with
                // unknown codes shown as "… [code]".
                when (it.resultCode) {
                    3005 -> a4.setError(
                        true,
                        activity.getString(R.string.hive_device_management_403)
                    )
                    3105 -> a4.setError(
                        true,
                        activity.getString(R.string.hive_device_management_492)
                    )
                    3014 -> a4.setError(
                        true,
                        activity.getString(R.string.hive_device_management_183)
                    )
                    3015 -> a4.setError(
                        true,
                        activity.getString(R.string.hive_device_management_182)
                    )
                    -1 -> a4.setError(
                        true,
                        activity.getString(R.string.hive_device_management_163)
                    )
                    else -> {
                        a4.setError(
                            true,
                            activity.getString(R.string.hive_device_management_144) + " [" + it.resultCode + "]"
                        )
                    }
                }
            }
        }
    }

    private fun smsVerify(code: String?) {
        val tmpSignature = signature
        // Verification needs a signature, either from the constructor or from a resend; without
        // one, or without a code, the wrong-code message is shown and no request is sent.
        if (code == null || tmpSignature == null) {
            a4.setError(
                true,
                activity.getString(R.string.hive_device_management_120)
            )
            return
        }

        DeviceManagementNetwork.smsVerify(
            account,
            tmpSignature,
            code
        ) {
            // Reports success before closing, so the listener receives the signature while the
            // screen is still open.
            if (it.isSuccess) {
                callback(true)
                a4.finish()
            } else {
                // 3008 and 3001 count as a wrong code; -1 gets the generic message alone, and any
                // other code is appended to it in brackets.
                when (it.resultCode) {
                    3008, 3001 -> a4.setError(
                        true,
                        activity.getString(R.string.hive_device_management_120)
                    )
                    -1 -> a4.setError(
                        true,
                        activity.getString(R.string.hive_device_management_163)
                    )
                    else -> a4.setError(
                        true,
                        activity.getString(R.string.hive_device_management_163) + " [" + it.resultCode + "]"
                    )
                }
            }
        }
    }
}
