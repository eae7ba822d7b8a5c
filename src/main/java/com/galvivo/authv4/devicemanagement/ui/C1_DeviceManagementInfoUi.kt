package com.galvivo.authv4.devicemanagement.ui

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galvivo.authv4.devicemanagement.R
import com.galvivo.authv4.devicemanagement.ui.model.DeviceInfo
import com.galvivo.authv4.devicemanagement.ui.model.OnBaseButtonListener
import com.galvivo.authv4.devicemanagement.ui.model.OnManagementInfoListener
import com.galvivo.ui.effect.TouchAction

/** C1: the phone number and the devices registered to it ([seq]: this device), renamed or removed one by one */
class C1_DeviceManagementInfoUi(
    activity: Activity,
    private val phoneNumber: String,
    val deviceInfoList: MutableList<DeviceInfo>,
    mySeq: String?,
    private val maxDeviceCount: Int
) : A0_BaseDeviceManagementUi(activity, R.layout.hive_device_management_c1_device_management_info) {
    val seq: String? = mySeq
    private var adapter: C1_DeviceManagementInfoUi_ItemAdapter? = null

    @Deprecated("Override function", ReplaceWith("show(listener: OnManagementInfoListener?)"))
    override fun show(listener: OnBaseButtonListener?) {}
    fun show(listener: OnManagementInfoListener?) { super.show(listener) }

    /** [deviceInfo] was renamed or removed on the server */
    fun update(deviceInfo: DeviceInfo, removed: Boolean = false) {
        val index = deviceInfoList.indexOf(deviceInfo)
        if (index < 0) return
        if (removed) deviceInfoList.removeAt(index) else deviceInfoList[index] = deviceInfo
        getLaunchActivity()?.runOnUiThread {
            adapter?.notifyDataSetChanged()
            showCount()
        }
    }

    private fun showCount() {
        getLaunchActivity()?.findViewById<TextView>(R.id.hive_device_management_device_count)?.text = "${deviceInfoList.size}/$maxDeviceCount"
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        activity.findViewById<TextView>(R.id.hive_device_management_sub_title).text = phoneNumber
        adapter = C1_DeviceManagementInfoUi_ItemAdapter(activity, this)
        activity.findViewById<RecyclerView>(R.id.hive_device_management_device_list).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = this@C1_DeviceManagementInfoUi.adapter
        }
        showCount()
    }

    /** the player names the device anew */
    internal fun edit(deviceInfo: DeviceInfo) {
        val activity = getLaunchActivity() ?: return
        val input = EditText(activity).apply { setText(deviceInfo.deviceName) }
        AlertDialog.Builder(activity)
            .setTitle(R.string.hive_device_management_edit_title)
            .setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                input.text.toString().takeIf { it.isNotBlank() }?.let {
                    (listener as? OnManagementInfoListener)?.onEdit(deviceInfo.copy(deviceName = it))
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    internal fun delete(deviceInfo: DeviceInfo) {
        (listener as? OnManagementInfoListener)?.onDelete(deviceInfo)
    }
}

/** a device's edit button */
internal class EditButtonTouchAction(
    private val holder: C1_DeviceManagementInfoUi_ItemAdapter.DeviceManagementInfoItemViewHolder,
    private val adapter: C1_DeviceManagementInfoUi_ItemAdapter
) : TouchAction {
    override fun onClick(view: View) {
        holder.deviceInfo?.let { adapter.mgtInfo.edit(it) }
    }
}

/** a device's delete button */
internal class DeleteButtonTouchAction(
    private val holder: C1_DeviceManagementInfoUi_ItemAdapter.DeviceManagementInfoItemViewHolder,
    private val adapter: C1_DeviceManagementInfoUi_ItemAdapter
) : TouchAction {
    override fun onClick(view: View) {
        holder.deviceInfo?.let { adapter.mgtInfo.delete(it) }
    }
}
