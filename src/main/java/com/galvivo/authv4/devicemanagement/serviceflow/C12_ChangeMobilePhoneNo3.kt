/*
 * Runs the phone-number change screen, from sending an SMS to the new number to committing the
 * change. onSend stores the entered number and asks the server to send an SMS. A successful send
 * returns a signature, and onActive needs it to verify the entered code. After the code is
 * verified, deviceModifyUser submits the stored number with c11Signature, and the flow ends
 * through callback. Because callback clears the listener, the caller gets at most one result: true
 * when the change succeeds, false on cancel and null on close.
 */
package com.galvivo.authv4.devicemanagement.serviceflow

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.galvivo.authv4.devicemanagement.DeviceManagementNetwork
import com.galvivo.authv4.devicemanagement.R
import com.galvivo.authv4.devicemanagement.ui.C12_ChangeMobilePhoneNo3Ui
import com.galvivo.authv4.devicemanagement.ui.model.OnChangeMobilePhoneNo3Listener
import com.galvivo.core.Configuration
import com.galvivo.core.startActivityCatching
import com.galvivo.protocol.UrlManager
import com.galvivo.standalone.HiveLifecycle

internal class C12_ChangeMobilePhoneNo3 (
    internal val activity: Activity,
    private val account: HiveLifecycle.HiveAccount,
    phoneCode: String,
    phoneNumber: String,
    private val c11Signature: String,
    private var listener: ((Boolean?) -> Unit)?
) {
    /**
     * Set on every onSend. deviceModifyUser reuses these fields, so the number committed is the
     * last one sent, not one typed later.
     */
    private var inputPhoneCode: String? = null
    private var inputPhoneNumber: String? = null
    /**
     * Stays null until a send succeeds, which makes smsVerify reject any code. A later failed send
     * does not clear it, so the previous signature stays usable.
     */
    private var signature: String? = null

    /**
     * The label shows the current number, e.g. "+82 1012345678" for phoneCode "82".
     */
    val c12 = C12_ChangeMobilePhoneNo3Ui(
        parentActivity = activity,
        hiddenPhoneNumberText = "+$phoneCode $phoneNumber"
    )

    /**
     * The listener is nulled after it runs, so the first result wins and later calls do nothing.
     */
    fun callback(value: Boolean?) {
        listener?.invoke(value)
        listener = null
    }

    fun start() {
        c12.show(object : OnChangeMobilePhoneNo3Listener {
            override fun onSend(summit: Bundle) {
                // The "+" is stripped so the code matches the bare form used elsewhere, e.g. "+82"
                // becomes "82".
                inputPhoneCode = summit.getString("phoneCode")?.removePrefix("+")
                inputPhoneNumber = summit.getString("phoneNumber")
                smsSend()
            }
            override fun onMore() {
                // A blank configured company falls back to the fixed default path segment.
                val company = Configuration.company.takeIf { it.isNotBlank() } ?: "DaldaVel%20Platform"
                // -1 means no company index is configured
                val companyIndex = Configuration.companyIndex.takeIf { it != -1 } ?: 3
                // The URL has the form "<terms base>/<company>/<index>".
                val url = "${UrlManager.Terms.deviceManagement}/$company/$companyIndex"
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                    // NEW_TASK lets the viewer open as its own task.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                activity.startActivityCatching(intent)
            }
            override fun onActive(summit: Bundle?) {
                // A null bundle gives a null code, which smsVerify reports as an input error.
                smsVerify(summit?.getString("code"))
            }

            override fun onCancel() {
                callback(false)
                c12.finish()
            }

            override fun onClose() {
                callback(null)
                c12.finish()
            }
        })
    }

    /**
     * useApi marks this SMS as part of the device modify-user request.
     */
    private fun smsSend() {
        DeviceManagementNetwork.smsSend(
            account = account,
            phoneCode = inputPhoneCode,
            phoneNumber = inputPhoneNumber,
            useApi = "device/modify-user"
        ) { response ->
            if (response.isSuccess) {
                signature = response.signature
                // Clears any earlier send error once the SMS has gone out.
                c12.setSendError(false, null)
            } else {
                // Known result codes map to their own messages. Any other code shows the generic
                // text with the code added, e.g. "... [3999]".
                when (response.resultCode) {
                    -1 -> c12.setSendError(true, activity.getString(R.string.hive_device_management_163))
                    3005 -> c12.setSendError(true, activity.getString(R.string.hive_device_management_403))
                    3015 -> c12.setSendError(true, activity.getString(R.string.hive_device_management_182))
                    3014 -> c12.setSendError(true, activity.getString(R.string.hive_device_management_183))
                    3105 -> c12.setSendError(true, activity.getString(R.string.hive_device_management_492))
                    else -> c12.setSendError(true, "${activity.getString(R.string.hive_device_management_144)} [${response.resultCode}]")
                }
            }
        }
    }

    private fun smsVerify(code: String?) {
        // A missing code or a missing signature (no successful send yet) gives the same error, and
        // no request is made.
        if (code == null || signature == null) {
            c12.setChangeError(true, activity.getString(R.string.hive_device_management_120))
            return
        }
        DeviceManagementNetwork.smsVerify(
            account = account,
            signature = signature!!,
            code = code
        ) { smsVerifyResponse ->
            if (smsVerifyResponse.isSuccess) {
                // The change is authorised by c11Signature from the earlier step, not by this
                // step's SMS signature.
                DeviceManagementNetwork.deviceModifyUser(
                    account,
                    inputPhoneCode,
                    inputPhoneNumber,
                    c11Signature,
                    null,
                    null
                ) { response ->
                    if (response.isSuccess) {
                        callback(true)
                        c12.finish()
                    } else {
                        // On failure the screen stays open and the listener is kept, so the user
                        // can retry.
                        c12.setChangeError(
                            true,
                            "${activity.getString(R.string.hive_device_management_118)} [${response.resultCode}]"
                        )
                    }
                }
            } else {
                // 3008 and 3001 show the same message as a missing code. Unknown codes add the
                // number to the text.
                when (smsVerifyResponse.resultCode) {
                    -1 -> c12.setChangeError(true, activity.getString(R.string.hive_device_management_163))
                    3008 -> c12.setChangeError(true, activity.getString(R.string.hive_device_management_120))
                    3001 -> c12.setChangeError(true, activity.getString(R.string.hive_device_management_120))
                    else -> c12.setChangeError(true, "${activity.getString(R.string.hive_device_management_163)} [${smsVerifyResponse.resultCode}]")
                }
            }
        }
    }
}
