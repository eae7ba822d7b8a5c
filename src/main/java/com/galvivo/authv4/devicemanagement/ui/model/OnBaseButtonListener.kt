package com.galvivo.authv4.devicemanagement.ui.model

import android.os.Bundle

/** the buttons every device management screen has: active (with what was entered), cancel and close */
interface OnBaseButtonListener {
    fun onActive(summit: Bundle? = null)
    fun onCancel()
    fun onClose()
}

/** verify identity (A3): the verification code is asked for the phone number entered */
interface OnVerifyIdentityListener : OnBaseButtonListener {
    fun onSend(summit: Bundle)
}

/** the verification code screen (A4): the code is sent again, or customer support is asked */
interface OnVerifyIdentityAuthCodeListener : OnBaseButtonListener {
    fun onResend()
    fun onContactCustomerSupport()
}

/** the device list (C1): a device renamed or removed */
interface OnManagementInfoListener : OnBaseButtonListener {
    fun onEdit(deviceInfo: DeviceInfo)
    fun onDelete(deviceInfo: DeviceInfo)
}

/** the new phone number (C12): its code is asked for, or the terms are opened */
interface OnChangeMobilePhoneNo3Listener : OnBaseButtonListener {
    fun onSend(summit: Bundle)
    fun onMore()
}
