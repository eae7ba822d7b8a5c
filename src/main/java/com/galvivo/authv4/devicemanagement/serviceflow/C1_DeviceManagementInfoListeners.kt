package com.galvivo.authv4.devicemanagement.serviceflow

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.galvivo.authv4.devicemanagement.DeviceManagement
import com.galvivo.authv4.devicemanagement.DeviceManagementNetwork
import com.galvivo.authv4.devicemanagement.ui.A6_ErrorGuideUi
import com.galvivo.authv4.devicemanagement.ui.C10_ChangeMobilePhoneNo1Ui
import com.galvivo.authv4.devicemanagement.ui.C7_ServiceCancellationGuideUi
import com.galvivo.authv4.devicemanagement.ui.model.DeviceInfo
import com.galvivo.authv4.devicemanagement.ui.model.OnBaseButtonListener
import com.galvivo.core.startActivityCatching
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.authv4.DeviceDelete
import com.galvivo.protocol.authv4.DeviceModify

/** C2: the device's new name is kept by the server, then shown */
internal class C2DeviceModifyCallback(private val info: C1_DeviceManagementInfo, private val deviceInfo: DeviceInfo) :
    (DeviceModify.DeviceModifyResponse) -> Unit {
    override fun invoke(response: DeviceModify.DeviceModifyResponse) {
        if (response.isSuccess) info.c1.update(deviceInfo) else info.error(response.resultCode.toString()) {}
    }
}

/** C3: the device is removed by the server, then from the list */
internal class C3DeviceDeleteCallback(private val info: C1_DeviceManagementInfo, private val deviceInfo: DeviceInfo) :
    (DeviceDelete.DeviceDeleteResponse) -> Unit {
    override fun invoke(response: DeviceDelete.DeviceDeleteResponse) {
        if (response.isSuccess) {
            info.needCheckDevice = true
            info.c1.update(deviceInfo, removed = true)
        } else {
            info.error(response.resultCode.toString()) {}
        }
    }
}

/** C10: a code goes to the present number, C11 asks it, C12 the new number */
internal class C10ButtonListener(private val info: C1_DeviceManagementInfo, private val c10: C10_ChangeMobilePhoneNo1Ui) : OnBaseButtonListener {
    override fun onActive(summit: Bundle?) {
        DeviceManagementNetwork.smsSend(info.account, null, null, "device/modify-user") {
            if (it.isSuccess) {
                C11_ChangeMobilePhoneNo2(info.activity, info.account, info.phoneCode, info.phoneNumber, it.signature) { changed ->
                    if (changed == true) {
                        info.callback(true)
                        info.c1.finish()
                    }
                }.start()
            } else {
                info.error(it.resultCode.toString()) {}
            }
            c10.finish()
        }
    }

    override fun onCancel() = c10.finish()

    override fun onClose() = c10.finish()
}

/** C7: the service is cancelled once a code sent to the number is entered (A4) */
internal class C7ButtonListener(private val info: C1_DeviceManagementInfo, private val c7: C7_ServiceCancellationGuideUi) : OnBaseButtonListener {
    override fun onActive(summit: Bundle?) {
        DeviceManagementNetwork.smsSend(info.account, null, null, "device/delete-user") { sent ->
            if (sent.isSuccess) {
                A4_VerifyIdentity(info.activity, info.account, info.phoneCode, info.phoneNumber, "device/delete-user", sent.signature) { verified, signature ->
                    if (verified && signature != null) {
                        DeviceManagementNetwork.deviceDeleteUser(info.account, signature) {
                            if (it.isSuccess) {
                                DeviceManagement.mySeq = null
                                info.callback(true)
                                info.c1.finish()
                            } else {
                                info.error(it.resultCode.toString()) {}
                            }
                        }
                    }
                }.start()
            } else {
                info.error(sent.resultCode.toString()) {}
            }
            c7.finish()
        }
    }

    override fun onCancel() = c7.finish()

    override fun onClose() = c7.finish()
}

/** A6 over the device list: customer support (cancel) opens its page, the others close the guide */
internal class C1ErrorGuideListener(
    private val listener: (Boolean?) -> Unit,
    private val ui: A6_ErrorGuideUi,
    private val info: C1_DeviceManagementInfo
) : OnBaseButtonListener {
    override fun onActive(summit: Bundle?) = onClose()

    override fun onCancel() {
        info.activity.startActivityCatching(Intent(Intent.ACTION_VIEW, Uri.parse(UrlManager.WithHive.customerAsk)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    override fun onClose() {
        ui.finish()
        listener(null)
    }
}

/** C12's end handed back through C11 */
internal class ChangeMobilePhoneNo3Listener(private val c11: C11_ChangeMobilePhoneNo2) : (Boolean?) -> Unit {
    override fun invoke(value: Boolean?) = c11.callback(value)
}
