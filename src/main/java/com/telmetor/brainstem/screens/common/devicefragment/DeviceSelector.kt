/*
 * Selects a device only when it is available: it becomes the only device flagged selected in the
 * fragment's list, listeners are told only when it differs from the current selection, and the
 * result reports availability.
 */
package com.telmetor.brainstem.screens.common.devicefragment

import com.telmetor.brainstem.common.model.Device

internal class DeviceSelector(
    private val df: DeviceFragment
) : (Device) -> Boolean {
    override fun invoke(device: Device): Boolean {
        if (device.available) {
            if (!device.selected) {
                for (d in df.devices) d.selected = false
                device.selected = true
            }
            if (device != df.selectedDevice) {
                df.selectedDevice = device
                df.onSelectedDeviceChanged(device)
            }
            df.refreshDeviceViews()
        }
        return device.available
    }
}
