/*
 * Binds a list of Device entries to RecyclerView rows inflated from item_device. Each holder looks
 * up its two text views once, and every bind fills them from the device at that position. The list
 * is held by reference, so changes the owner makes show only after it notifies the adapter.
 */
package com.telmetor.brainstem.screens.common.devicefragment.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telmetor.brainstem.R
import com.telmetor.brainstem.common.model.Device

/**
 * Rows of sensors: name, then address and state. A tap on a row passes its device to onClick.
 */
class DeviceAdapter(
    private val context: Context,
    private val devices: ArrayList<Device>,
    private val onClick: (Device) -> Unit
) : RecyclerView.Adapter<DeviceAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.device_name)
        val address: TextView = view.findViewById(R.id.device_address)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_device, parent, false))

    override fun getItemCount(): Int = devices.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val device = devices[position]
        holder.name.text = device.name
        // selected is checked first, so a device with both flags shows "· selected"; a device with
        // neither shows the bare address.
        holder.address.text = when {
            device.selected -> "${device.address} · selected"
            device.available -> "${device.address} · available"
            else -> device.address
        }
        // The listener is replaced on every bind, so a recycled row reports the device it shows
        // now.
        holder.itemView.setOnClickListener { onClick(device) }
    }
}
