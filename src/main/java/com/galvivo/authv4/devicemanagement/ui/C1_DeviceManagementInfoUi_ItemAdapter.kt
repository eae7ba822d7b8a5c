/*
 * Lists the account's devices from mgtInfo.deviceInfoList, one row per entry, showing each
 * device's name and add date. The row whose seq equals mgtInfo.seq gets a visible connection icon
 * and a disabled delete button with the theme's inactive icon. Every other row hides the icon and
 * gets its original delete button back. Each view holder wires its edit and delete touch actions
 * once, when it is created, and keeps the bound DeviceInfo for them to read.
 */
package com.galvivo.authv4.devicemanagement.ui

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.galvivo.authv4.devicemanagement.R
import com.galvivo.authv4.devicemanagement.ui.model.DeviceInfo
import com.galvivo.ui.effect.setTouchEffect

internal class C1_DeviceManagementInfoUi_ItemAdapter(
    private val activity: Activity, internal val mgtInfo: C1_DeviceManagementInfoUi
) : RecyclerView.Adapter<C1_DeviceManagementInfoUi_ItemAdapter.DeviceManagementInfoItemViewHolder>() {

    /**
     * Inner, so the touch actions can be handed the enclosing adapter along with the holder.
     */
    inner class DeviceManagementInfoItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val connectionIcon: AppCompatImageView =
            itemView.findViewById(R.id.hive_device_management_device_management_info_item_icon_connection)
        val title: TextView = itemView.findViewById(R.id.hive_device_management_device_management_info_item_title)
        val addDate: TextView = itemView.findViewById(R.id.hive_device_management_device_management_info_item_date)
        /**
         * The touch action gets the holder, not an item, so it sees whichever DeviceInfo the
         * holder was last bound to.
         */
        val editButton: AppCompatImageView =
            itemView.findViewById<AppCompatImageView>(R.id.hive_device_management_device_management_info_item_edit)
                .apply { setTouchEffect(EditButtonTouchAction(this@DeviceManagementInfoItemViewHolder, this@C1_DeviceManagementInfoUi_ItemAdapter)) }
        val deleteButton: AppCompatImageView =
            itemView.findViewById<AppCompatImageView>(R.id.hive_device_management_device_management_info_item_delete)
                .apply { setTouchEffect(DeleteButtonTouchAction(this@DeviceManagementInfoItemViewHolder, this@C1_DeviceManagementInfoUi_ItemAdapter)) }
        /**
         * Stores the layout's own delete icon before any bind swaps it, so it can be put back
         * later.
         */
        private val deleteIcon = deleteButton.drawable
        /**
         * A recycled holder may last have shown the current device, which left its delete button
         * disabled and inactive.
         */
        fun restoreDeleteButton() {
            deleteButton.isEnabled = true
            deleteButton.setImageDrawable(deleteIcon)
        }
        /**
         * Stays null until the holder's first bind.
         */
        var deviceInfo: DeviceInfo? = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceManagementInfoItemViewHolder {
        return DeviceManagementInfoItemViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.hive_device_management_c1_device_management_info_item, parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: DeviceManagementInfoItemViewHolder, position: Int) {
        // For example, with mgtInfo.seq equal to 5, only the entry whose seq is 5 takes this
        // branch.
        if (mgtInfo.deviceInfoList[position].seq == mgtInfo.seq) {
            holder.connectionIcon.visibility = View.VISIBLE
            holder.deleteButton.isEnabled = false
            val activity: Context = activity
            val value = TypedValue()
            // Resolves the theme attribute to a drawable resource id, following references because
            // the last argument is true.
            this.activity.theme.resolveAttribute(R.attr.hiveIconDeleteInActive, value, true)
            holder.deleteButton
                .setImageDrawable(ContextCompat.getDrawable(activity, value.resourceId))
        } else {
            holder.connectionIcon.visibility = View.GONE
            holder.restoreDeleteButton()
        }
        holder.title.text = mgtInfo.deviceInfoList[position].deviceName
        holder.addDate.text = mgtInfo.deviceInfoList[position].addDate
        // Set on every bind so the touch actions act on this row's device.
        holder.deviceInfo = mgtInfo.deviceInfoList[position]
    }

    override fun getItemCount(): Int {
        return mgtInfo.deviceInfoList.size
    }
}
