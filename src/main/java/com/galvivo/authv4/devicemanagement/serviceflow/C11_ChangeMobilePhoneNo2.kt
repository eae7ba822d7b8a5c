/*
 * Runs the SMS code step of changing the account's mobile number. It shows a UI labelled "+code
 * number", sends a new code on resend and checks the code the user enters. The UI listener sends
 * resend to smsSend and submit to smsVerify; cancel and close go to callback and then finish the
 * UI. smsSend and smsVerify share the signature field, so a code can only be checked once a
 * signature has come from the constructor or from a successful send. A verified code starts
 * C12_ChangeMobilePhoneNo3 and closes this screen.
 */
package com.galvivo.authv4.devicemanagement.serviceflow

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.galvivo.authv4.devicemanagement.DeviceManagement
import com.galvivo.authv4.devicemanagement.DeviceManagementNetwork
import com.galvivo.authv4.devicemanagement.R
import com.galvivo.authv4.devicemanagement.ui.C11_ChangeMobilePhoneNo2Ui
import com.galvivo.core.startActivityCatching
import com.galvivo.protocol.UrlManager
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.devicemanagement.model.OnChangeMobilePhoneNo2Listener

/**
 *  전화번호 변경 [SMS입력]
 *
 *  @param listener 결과를 전달받는 리스너. 취소 시 false, 창 닫기 시 null 이 전달된다.
 */
class C11_ChangeMobilePhoneNo2 internal constructor(private val activity: Activity, private val account: HiveLifecycle.HiveAccount, private val phoneCode: String, private val phoneNumber: String, private var signature: String? = null, private var listener: ((Boolean?) -> Unit)?) {
    val c11 = C11_ChangeMobilePhoneNo2Ui(activity, "+$phoneCode $phoneNumber", DeviceManagement.hideCustomerSupport())

    /**
     * Reports a result at most once, because the listener is cleared after the first call, so a
     * later cancel or close reports nothing.
     */
    fun callback(boolean: Boolean?) {
        listener?.invoke(boolean)
        listener = null
    }

    fun start() {
        c11.show(object : OnChangeMobilePhoneNo2Listener {
            override fun onResend() {
                smsSend()
            }

            override fun onContactCustomerSupport() {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(UrlManager.WithHive.customerAsk))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivityCatching(intent)
            }

            // The entered code is read from the "code" key; a missing bundle or key gives null,
            // which smsVerify rejects without a network call.
            override fun onActive(summit: Bundle?) {
                smsVerify(summit?.getString("code"))
            }

            override fun onCancel() {
                callback(false)
                c11.finish()
            }

            override fun onClose() {
                callback(null)
                c11.finish()
            }
        })
    }

    /**
     * On success the returned signature replaces the stored one and the countdown restarts. Result
     * codes -1, 3005, 3014, 3015 and 3105 get their own messages; any other code gets a general
     * message with the code in brackets.
     */
    private fun smsSend() {
        DeviceManagementNetwork.smsSend(account, null, null, "device/modify-user") {
            if (it.isSuccess) {
                signature = it.signature
                c11.setTimerReset()
            } else when (it.resultCode) {
                -1 -> c11.setError(true, activity.getString(R.string.hive_device_management_163))
                3005 -> c11.setError(true, activity.getString(R.string.hive_device_management_403))
                3014 -> c11.setError(true, activity.getString(R.string.hive_device_management_183))
                3015 -> c11.setError(true, activity.getString(R.string.hive_device_management_182))
                3105 -> c11.setError(true, activity.getString(R.string.hive_device_management_492))
                else -> c11.setError(true, activity.getString(R.string.hive_device_management_144) + " [${it.resultCode}]")
            }
        }
    }

    private fun smsVerify(code: String?) {
        // Copied to a local val so that the null check below smart-casts it for the network call.
        val signature = signature
        if (code == null || signature == null) {
            c11.setVerifyError(true, activity.getString(R.string.hive_device_management_120))
            return
        }

        DeviceManagementNetwork.smsVerify(account, signature, code) {
            if (it.isSuccess) {
                // The next step gets the verified signature, and its listener wraps this flow;
                // this UI is finished only after the next step has started.
                val cn3 = C12_ChangeMobilePhoneNo3(activity, account, phoneCode, phoneNumber, signature, ChangeMobilePhoneNo3Listener(this))
                cn3.start()
                c11.finish()
            } else when (it.resultCode) {
                -1 -> c11.setError(true, activity.getString(R.string.hive_device_management_163))
                // Codes 3001 and 3008 show the same message as a missing code or signature.
                3001, 3008 -> c11.setError(true, activity.getString(R.string.hive_device_management_120))
                else -> c11.setError(true, activity.getString(R.string.hive_device_management_163) + " [${it.resultCode}]")
            }
        }
    }
}
