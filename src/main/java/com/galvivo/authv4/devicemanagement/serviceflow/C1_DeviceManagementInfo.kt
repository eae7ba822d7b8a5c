/*
 * Builds and runs the device list screen. The constructor sorts the given list in place with this
 * device first, rewrites each addDate into the locale's date format, and builds the UI from that
 * list. start() routes edit and delete to network calls whose results go to separate callback
 * classes, and routes phone change and cancellation to their own screens. Each of these gets this
 * instance. On close, callback reports needCheckDevice once.
 */
package com.galvivo.authv4.devicemanagement.serviceflow

import android.app.Activity
import android.os.Bundle
import com.galvivo.authv4.devicemanagement.DeviceManagement
import com.galvivo.authv4.devicemanagement.DeviceManagementNetwork
import com.galvivo.authv4.devicemanagement.ui.A6_ErrorGuideUi
import com.galvivo.authv4.devicemanagement.ui.C10_ChangeMobilePhoneNo1Ui
import com.galvivo.authv4.devicemanagement.ui.C1_DeviceManagementInfoUi
import com.galvivo.authv4.devicemanagement.ui.C7_ServiceCancellationGuideUi
import com.galvivo.authv4.devicemanagement.ui.model.DeviceInfo
import com.galvivo.authv4.devicemanagement.ui.model.OnManagementInfoListener
import com.galvivo.standalone.HiveLifecycle
import java.text.SimpleDateFormat
import java.util.Locale

internal class C1_DeviceManagementInfo(
    internal val activity: Activity,
    internal val account: HiveLifecycle.HiveAccount,
    internal val phoneCode: String,
    internal val phoneNumber: String,
    deviceInfoList: MutableList<DeviceInfo>,
    maxDeviceCount: Int,
    private var listener: ((Boolean?) -> Unit)?
) {
    val c1: C1_DeviceManagementInfoUi

    init {
        // Used both for sorting and by the UI to mark this device.
        val mySeq = DeviceManagement.mySeq
        // this device first, then the rest in descending order
        deviceInfoList.sortWith(
            (compareByDescending<DeviceInfo> { mySeq == it.seq }).thenByDescending { it.seq }
        )

        // reformat the server dates into the locale date format
        val dateFormatDb = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        // Dates are parsed with a fixed US pattern and shown in the device's locale format.
        val dateFormatDeviceOs = DeviceManagement.getHiveLocaleDateFormat(activity)
        // The caller's list objects are changed in place. If a date fails to parse, runCatching
        // swallows the error and that entry keeps its original string.
        deviceInfoList.forEach { deviceInfo ->
            runCatching {
                val date = dateFormatDb.parse(deviceInfo.addDate)
                date?.let { deviceInfo.addDate = dateFormatDeviceOs.format(date) }
            }
        }


        c1 = C1_DeviceManagementInfoUi(
            activity = activity,
            phoneNumber = "+$phoneCode $phoneNumber",
            deviceInfoList = deviceInfoList,
            mySeq = mySeq,
            maxDeviceCount = maxDeviceCount
        )
    }

    /**
     * This class only reads the flag, when closing, and passes it to the caller.
     */
    var needCheckDevice = false

    /**
     * Runs at most once because the listener is then nulled. Unlike the phone flow, the result
     * here is never null.
     */
    fun callback(value: Boolean) {
        listener?.invoke(value)
        listener = null
    }

    fun start() {
        c1.show(object : OnManagementInfoListener {
            override fun onEdit(deviceInfo: DeviceInfo) {
                // Sends the edited name. C2DeviceModifyCallback gets this instance and the device,
                // so it can act on the reply.
                DeviceManagementNetwork.deviceModify(
                    account = account,
                    seq = deviceInfo.seq,
                    deviceName = deviceInfo.deviceName,
                    listener = C2DeviceModifyCallback(this@C1_DeviceManagementInfo, deviceInfo)
                )
            }

            override fun onDelete(deviceInfo: DeviceInfo) {
                // The reply is handled by C3DeviceDeleteCallback with the same pair.
                DeviceManagementNetwork.deviceDelete(
                    account = account,
                    seq = deviceInfo.seq,
                    listener = C3DeviceDeleteCallback(this@C1_DeviceManagementInfo, deviceInfo)
                )
            }

            override fun onActive(summit: Bundle?) {
                // Starts the phone change on a new screen labelled with the current number.
                // C10ButtonListener drives the next steps.
                val c10 = C10_ChangeMobilePhoneNo1Ui(
                    activity = activity,
                    phoneNumber = "+$phoneCode $phoneNumber"
                )
                c10.show(C10ButtonListener(this@C1_DeviceManagementInfo, c10))
            }

            override fun onCancel() {
                val c7 = C7_ServiceCancellationGuideUi(activity)
                c7.show(C7ButtonListener(this@C1_DeviceManagementInfo, c7))
            }

            override fun onClose() {
                // The result is delivered before the screen is finished.
                callback(needCheckDevice)
                c1.finish()
            }
        })
    }

    fun error(errorCode: String, listener: (Boolean?) -> Unit) {
        // The error screen hides customer support when DeviceManagement.hideCustomerSupport() says
        // so.
        val errorUi = A6_ErrorGuideUi(
            activity,
            errorCode,
            DeviceManagement.hideCustomerSupport()
        )
        // The caller's listener is passed on unchanged, so the error screen's result goes straight
        // back to the caller.
        errorUi.show(C1ErrorGuideListener(listener, errorUi, this@C1_DeviceManagementInfo))
    }
}
