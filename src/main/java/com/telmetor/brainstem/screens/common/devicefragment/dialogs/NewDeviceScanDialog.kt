package com.telmetor.brainstem.screens.common.devicefragment.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telmetor.brainstem.R
import com.telmetor.brainstem.common.model.Device

/**
 * Lists the sensors a scan finds (devices grows while it is open; the scan notifies adapter).
 * A tap passes the sensor to onPick.
 */
class NewDeviceScanDialog(
    private val devices: ArrayList<Device>,
    private val onPick: (Device) -> Unit
) : DialogFragment() {
    var adapter: RecyclerView.Adapter<*>? = null

    /** For the framework's restore; onPick is gone then, so the restored dialog closes. */
    constructor() : this(ArrayList(), {})

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val list = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_device_scan, null) as RecyclerView
        list.layoutManager = LinearLayoutManager(requireContext())
        adapter = DeviceAdapter(requireContext(), devices, onPick)
        list.adapter = adapter
        return AlertDialog.Builder(requireContext())
            .setTitle("Searching for sensors...")
            .setView(list)
            .setNegativeButton("Cancel", null)
            .create()
    }
}
