package com.galvivo.authv4.devicemanagement.ui

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.galvivo.authv4.devicemanagement.R

/** A5-2: the device is registered (when, and under which name) */
class A5_2_RegistrationGuideUi(parentActivity: Activity, private val date: CharSequence, private val name: CharSequence) :
    A0_BaseDeviceManagementUi(parentActivity, R.layout.hive_device_management_a5_2_registration_guide) {
    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        activity.findViewById<TextView>(R.id.hive_device_management_sub_title).text = date
        activity.findViewById<TextView>(R.id.hive_device_management_device_name).text = name
    }
}

/** A6: a step failed with [errorCode]; customer support can be asked unless hidden */
class A6_ErrorGuideUi(parentActivity: Activity, private val errorCode: String, private val hideCustomerSupport: Boolean) :
    A0_BaseDeviceManagementUi(parentActivity, R.layout.hive_device_management_a6_error_guide) {
    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        activity.findViewById<TextView>(R.id.hive_device_management_sub_title).text =
            activity.getString(R.string.hive_device_management_error_guide, errorCode)
        if (hideCustomerSupport) cancelButton?.visibility = View.GONE
    }
}

/** C10: the present number [phoneNumber] is changed after it receives a code */
class C10_ChangeMobilePhoneNo1Ui(activity: Activity, private val phoneNumber: String) :
    A0_BaseDeviceManagementUi(activity, R.layout.hive_device_management_c10_change_mobile_phone_no_1) {
    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        activity.findViewById<TextView>(R.id.hive_device_management_sub_title).text = phoneNumber
    }
}
