/*
 * Runs device registration as a chain of screens: an intro guide, personal-information collection,
 * SMS identity verification, then a registration-complete screen. start shows a1, and confirming
 * it hands control to a2 through PersonalInfoListener. smsSend must succeed before smsVerify,
 * because it stores the signature that both verification and the later deviceSetUser call reuse. A
 * successful verification registers the device, stores its sequence in DeviceManagement and shows
 * the registration guide; a failed registration opens the error guide instead.
 */
package com.galvivo.authv4.devicemanagement.serviceflow

import android.app.Activity
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import com.galvivo.authv4.devicemanagement.DeviceManagement
import com.galvivo.authv4.devicemanagement.DeviceManagementNetwork
import com.galvivo.authv4.devicemanagement.R
import com.galvivo.authv4.devicemanagement.ui.A1_SubscriptionGuideUi
import com.galvivo.authv4.devicemanagement.ui.A2_CollectionPersonalInformationUi
import com.galvivo.authv4.devicemanagement.ui.A3_VerifyIdentityUi
import com.galvivo.authv4.devicemanagement.ui.A5_2_RegistrationGuideUi
import com.galvivo.authv4.devicemanagement.ui.A6_ErrorGuideUi
import com.galvivo.authv4.devicemanagement.ui.model.OnBaseButtonListener
import com.galvivo.base.Android
import com.galvivo.standalone.HiveLifecycle
import java.util.Date

/**
 * The listener receives the final outcome (true or false) and is delivered through callback.
 */
internal class A1_SubscriptionGuide(
    internal val activity: Activity,
    private val account: HiveLifecycle.HiveAccount,
    private var listener: ((Boolean) -> Unit)?
) {
    /**
     * All three screens are built up front, so later steps can update or finish a3 while it is
     * showing.
     */
    val a1 = A1_SubscriptionGuideUi(activity)
    val a2 = A2_CollectionPersonalInformationUi(activity)
    val a3 = A3_VerifyIdentityUi(activity)

    /**
     * Clears the listener after the first call, so each later call does nothing and the outcome is
     * reported at most once.
     */
    fun callback(b: Boolean) {
        listener?.invoke(b)
        listener = null
    }

    fun start() {
        a1.show(object: OnBaseButtonListener {
            // Opens the next screen before finishing this one, so the flow always has a screen on
            // display.
            override fun onActive(summit: Bundle?) {
                a2.show(PersonalInfoListener(this@A1_SubscriptionGuide))
                a1.finish()
            }

            override fun onCancel() {
                callback(false)
                a1.finish()
            }

            override fun onClose() {
                callback(false)
                a1.finish()
            }
        })
    }

    /**
     * Read at the moment smsSend and deviceSetUser run, so the values must be set before those
     * calls.
     */
    internal var inputPhoneCode: String? = null
    internal var inputPhoneNumber: String? = null
    /**
     * Filled only by a successful smsSend; while it is null, smsVerify stops before contacting the
     * server.
     */
    private var signature: String? = null
    internal fun smsSend() {
        DeviceManagementNetwork.smsSend(
            account,
            inputPhoneCode,
            inputPhoneNumber,
            "device/set-user",
        ) {
            // A resend replaces the stored signature, so only the code from the latest SMS can
            // pass verification.
            if (it.isSuccess) {
                signature = it.signature
                a3.setSendError(false, null)
            } else {
                // Known result codes get their own message, while unknown codes get a generic text
                // with the code appended, for example "… [3999]".
                when (it.resultCode) {
                    3005 -> a3.setSendError(
                        true,
                        activity.getString(R.string.hive_device_management_403)
                    )
                    3105 -> a3.setSendError(
                        true,
                        activity.getString(R.string.hive_device_management_492)
                    )
                    3014 -> a3.setSendError(
                        true,
                        activity.getString(R.string.hive_device_management_183)
                    )
                    3015 -> a3.setSendError(
                        true,
                        activity.getString(R.string.hive_device_management_182)
                    )
                    -1 -> a3.setSendError(
                        true,
                        activity.getString(R.string.hive_device_management_163)
                    )
                    else -> {
                        a3.setSendError(
                            true,
                            activity.getString(R.string.hive_device_management_144) + " [" + it.resultCode + "]"
                        )
                    }
                }
            }
        }
    }

    /**
     * Verification runs in two steps: the code is checked first, and only if that succeeds is the
     * device registered with the same signature.
     */
    internal fun smsVerify(code: String?) {
        val tmpSignature = signature
        // A missing code or signature produces the same message as a rejected code, and no request
        // is sent.
        if (code == null || tmpSignature == null) {
            a3.setVerifyError(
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
            if (it.isSuccess) {
                // Falls back to the OS version when no model is known; the same name is sent to
                // the server and shown on the registration screen.
                val deviceName = Android.deviceModel ?: "Android ${Android.getOSVersion()}"
                DeviceManagementNetwork.deviceSetUser(
                    account,
                    inputPhoneCode,
                    inputPhoneNumber,
                    tmpSignature,
                    DeviceManagement.key,
                    deviceName
                ) { response ->
                    if (response.isSuccess) {
                        // A blank seq is stored as null rather than as an empty string.
                        DeviceManagement.mySeq = response.seq.takeIf { s -> s.isNotBlank() }

                        val sDate = DeviceManagement.getHiveLocaleDateFormat(activity).format(
                            Date()
                        )
                        val subText = activity.getString(R.string.hive_device_management_153_1, sDate)
                        val subBold = SpannableStringBuilder().also { sb -> sb.append(subText)
                            // Bolds everything before the date, which assumes the formatted string
                            // ends with sDate; for example, with 20 characters of text and a
                            // 10-character date, characters 0–9 are bold.
                            sb.setSpan(StyleSpan(Typeface.BOLD), 0, subText.length - sDate.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }

                        val nameText = activity.getString(R.string.hive_device_management_154_1, deviceName)
                        val nameBold = SpannableStringBuilder().also { sb -> sb.append(nameText)
                            // Uses the same method as above, so the device name must come at the
                            // end of the formatted string to stay regular weight.
                            sb.setSpan(StyleSpan(Typeface.BOLD), 0, nameText.length - deviceName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }

                        val registerGuideUI = A5_2_RegistrationGuideUi(activity, subBold, nameBold)
                        registerGuideUI.show(RegistrationGuideListener(this, registerGuideUI))
                        a3.finish()
                    } else {
                        // A failed registration shows its result code on the error screen;
                        // ErrorCallback receives the user's response there.
                        error(response.resultCode.toString(), ErrorCallback(this))
                    }
                }

            } else {
                // 3008 and 3001 reuse the wrong-code message; other failures fall back to the
                // generic verify message, with the code appended for codes other than -1.
                when (it.resultCode) {
                    3008, 3001 -> a3.setVerifyError(
                        true,
                        activity.getString(R.string.hive_device_management_120)
                    )
                    -1 -> a3.setVerifyError(
                        true,
                        activity.getString(R.string.hive_device_management_163)
                    )
                    else -> a3.setVerifyError(
                        true,
                        activity.getString(R.string.hive_device_management_163) + " [" + it.resultCode + "]"
                    )
                }
            }
        }
    }

    /**
     * The error screen gets the code as text, and whether to show customer-support help comes from
     * DeviceManagement.
     */
    fun error(errorCode: String, listener: ((Boolean) -> Unit)) {
        val errorGuideUI = A6_ErrorGuideUi(activity, errorCode, DeviceManagement.hideCustomerSupport())
        errorGuideUI.show(ErrorGuideListener(listener, errorGuideUI, this))
    }
}
