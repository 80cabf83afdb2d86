/*
 * For a device marked selected, clears the fragment's selection, reports null only if one was set,
 * then refreshes the device views; unselected devices are ignored.
 */
package com.telmetor.brainstem.screens.common.devicefragment

import com.telmetor.brainstem.common.model.Device

internal class DeviceDeselector(
    private val df: DeviceFragment
) : (Device) -> Unit {
    override fun invoke(device: Device) {
        if (device.selected) {
            if (df.selectedDevice != null) {
                df.selectedDevice = null
                df.onSelectedDeviceChanged(null)
            }
            df.refreshDeviceViews()
        }
    }
}
