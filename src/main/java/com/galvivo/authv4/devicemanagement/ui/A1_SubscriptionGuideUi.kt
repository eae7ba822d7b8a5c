package com.galvivo.authv4.devicemanagement.ui

import android.app.Activity
import com.galvivo.authv4.devicemanagement.R

/** A1: what device management is, and the way to subscribe */
class A1_SubscriptionGuideUi(parentActivity: Activity) :
    A0_BaseDeviceManagementUi(parentActivity, R.layout.hive_device_management_a1_subscription_guide)

/** A2: consent to the collection of the phone number */
class A2_CollectionPersonalInformationUi(parentActivity: Activity) :
    A0_BaseDeviceManagementUi(parentActivity, R.layout.hive_device_management_a2_collection_personal_information)

/** C7: what cancelling the service does, before it is cancelled */
class C7_ServiceCancellationGuideUi(parentActivity: Activity) :
    A0_BaseDeviceManagementUi(parentActivity, R.layout.hive_device_management_c7_service_cancellation_guide)
