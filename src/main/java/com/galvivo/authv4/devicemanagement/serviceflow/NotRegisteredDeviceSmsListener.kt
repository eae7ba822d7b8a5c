/*
 * Handles the server's reply to adding a device, and is passed around as a plain function because
 * it implements (DeviceAdd.DeviceAddResponse) -> Unit. On success it stores the returned sequence
 * and shows a registration guide that includes the current date and the given name. On failure it
 * passes the result code to the device flow's error screen.
 */
package com.galvivo.authv4.devicemanagement.serviceflow

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import com.galvivo.authv4.devicemanagement.DeviceManagement
import com.galvivo.authv4.devicemanagement.R
import com.galvivo.authv4.devicemanagement.ui.A5_2_RegistrationGuideUi
import com.galvivo.protocol.authv4.DeviceAdd
import java.util.Date

class NotRegisteredDeviceSmsListener(private val device: B1_NotRegisteredDevice, private val name: String)
    : (DeviceAdd.DeviceAddResponse) -> Unit {
    override fun invoke(it: DeviceAdd.DeviceAddResponse) {
        if (it.isSuccess) {
            // A blank seq is stored as null rather than as an empty string.
            DeviceManagement.mySeq = if (it.seq.isBlank()) null else it.seq
            val date = DeviceManagement.getHiveLocaleDateFormat(device.activity).format(Date())
            val topText = SpannableStringBuilder()
            // The bold range ends at the formatted length minus the date length, so it covers only
            // the text before the date when the date comes last. For example, a 20-character
            // result with an 8-character date bolds characters 0 to 12.
            val topFormat = device.activity.getString(R.string.hive_device_management_153_1, date)
            topText.append(topFormat)
            // Bold everything before the inserted value
            topText.setSpan(StyleSpan(Typeface.BOLD), 0, topFormat.length - date.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            val bottomText = SpannableStringBuilder()
            val bottomFormat = device.activity.getString(R.string.hive_device_management_154_1, name)
            bottomText.append(bottomFormat)
            // The same length rule applies to the name, which must come last for only the prefix
            // to be bold.
            bottomText.setSpan(StyleSpan(Typeface.BOLD), 0, bottomFormat.length - name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            val new = A5_2_RegistrationGuideUi(device.activity, topText, bottomText)
            new.show(NotRegisteredDeviceButtonListener(device, new))
        } else {
            device.error(it.resultCode.toString(), NotRegisteredDeviceErrorListener(device))
        }
    }
}
