package com.galvivo.authv4.devicemanagement

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.authv4.devicemanagement.serviceflow.A1_SubscriptionGuide
import com.galvivo.authv4.devicemanagement.serviceflow.C1_DeviceManagementInfo
import com.galvivo.authv4.devicemanagement.ui.model.DeviceInfo
import com.galvivo.base.Property
import com.galvivo.core.Configuration
import com.galvivo.protocol.UrlManager
import com.galvivo.standalone.HiveLifecycle
import java.text.DateFormat
import java.util.UUID
import kotlin.concurrent.thread

/**
 * Device management: the player's phone number verified by SMS and the devices registered to it.
 * A player without a number is shown the subscription guide (A1), one with a number the device list (C1).
 */
object DeviceManagement : com.galvivo.module.interfaces.authv4.DeviceManagement {
    private const val KEY_MY_SEQ = "hive_device_management_my_seq"
    private const val KEY_DEVICE_KEY = "hive_device_management_device_key"

    /** the server's number of this device's registration, kept across runs */
    var mySeq: String?
        get() = Property.INSTANCE.getValue(KEY_MY_SEQ)
        set(value) {
            Property.INSTANCE.setValue(KEY_MY_SEQ, value)
            Property.INSTANCE.writeProperties()
        }

    /** this device's key, made once and kept */
    val key: String?
        get() = Property.INSTANCE.getValue(KEY_DEVICE_KEY) ?: UUID.randomUUID().toString().also {
            Property.INSTANCE.setValue(KEY_DEVICE_KEY, it)
            Property.INSTANCE.writeProperties()
        }

    /** the customer support button is hidden where there is no customer support page */
    fun hideCustomerSupport(): Boolean = UrlManager.WithHive.customerAsk.isBlank()

    fun getHiveLocaleDateFormat(context: Context): DateFormat = android.text.format.DateFormat.getMediumDateFormat(context)

    override fun getVersionInfo(): Map<String, String> = mapOf("hive_DeviceManagement" to Configuration.sdkVersion)

    override fun showDeviceManagement(player: AuthV4.PlayerInfo, listener: (ResultAPI) -> Unit) {
        val account = HiveLifecycle.account
        thread {
            val response = DeviceManagementNetwork.deviceGet(account)
            Handler(Looper.getMainLooper()).post {
                val activity = HiveActivity.getRecentActivity()
                when {
                    !response.isSuccess -> listener(ResultAPI(-8, ResultAPI.Code.AuthV4ServerResponseError, "device/get: ${response.resultCode} ${response.resultMsg}"))
                    response.phoneNumber.isBlank() -> A1_SubscriptionGuide(activity, account) { subscribed ->
                        if (subscribed) showDeviceManagement(player, listener) else listener(ResultAPI())
                    }.start()
                    else -> {
                        val devices = response.device?.let { list -> MutableList(list.length()) { DeviceInfo(list.getJSONObject(it)) } } ?: mutableListOf()
                        C1_DeviceManagementInfo(activity, account, response.phoneCode, response.phoneNumber, devices,
                            response.data?.optInt("max_device_count") ?: devices.size) { listener(ResultAPI()) }.start()
                    }
                }
            }
        }
    }
}
