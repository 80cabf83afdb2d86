/*
 * Takes connection and service-discovery events for one device, which may be null, and applies
 * them to the owning DeviceFragment. Both handlers must run on the main thread and, when the
 * fragment has a listener, reach the hosting activity through it. onConnectionState updates
 * availability, refreshes the views, marks the chart disconnected if recording was running, resets
 * the sensor state to UNKNOWN on disconnect and finally notifies the fragment.
 * onServicesDiscovered only moves the sensor state to READY or RECORDING. Neither changes the
 * sensor state while the activity ignores device events.
 */
package com.telmetor.brainstem.screens.common.devicefragment

import android.util.Log
import com.telmetor.brainstem.common.isOnMainThread
import com.telmetor.brainstem.common.model.Device
import com.telmetor.brainstem.screens.main.BaseActivityDeviceFragmentListener

class DeviceServiceSubscriber(
    val fragment: DeviceFragment,
    val device: Device?,
) {
    fun onConnectionState(connected: Boolean) {
        Log.d(fragment.logTag, "onConnectionState: $connected")
        require(isOnMainThread())
        device?.available = connected

        // This compares with equals, so a null device while a selected device exists also takes
        // this branch and gives the selected device the same availability.
        if (device != fragment.selectedDevice) {
            fragment.selectedDevice?.available = connected
            Log.w(fragment.logTag, "onConnectionState: device and selectedDevice are different")
        }

        fragment.refreshDeviceViews()
        if (!connected) {
            // The listener must be a BaseActivityDeviceFragmentListener; any other type throws
            // ClassCastException.
            if ( (fragment.sensorState == DeviceFragment.SensorState.RECORDING) && (fragment.listener) != null) {
                val activity = (fragment.listener as BaseActivityDeviceFragmentListener).activity
                activity.chartFragment?.setConnected(false)
            }
        }

        if (fragment.listener != null) {
            val activity = (fragment.listener as BaseActivityDeviceFragmentListener).activity
            check(isOnMainThread())
            if (!activity.ignoreDeviceEvents) {
                if (!connected) {
                    if (!connected) {
                        activity.deviceFragment.setSensorState(DeviceFragment.SensorState.UNKNOWN)
                    }
                }
            }
        }

        // Runs on every call, connected or not, once all the state above has been updated.
        fragment.notifyDeviceChanged(device)
    }

    fun onServicesDiscovered(connected: Boolean) {
        require(isOnMainThread())

        if (fragment.listener != null) {
            val activity = (fragment.listener as BaseActivityDeviceFragmentListener).activity
            check(isOnMainThread())
            if (!activity.ignoreDeviceEvents) {
                if (!connected) {
                    if (activity.deviceFragment.sensorState == DeviceFragment.SensorState.RECORDING) {
                        Log.e(activity.logTag, "client of DeviceService should not be at RECORDING state on services discovered")
                    }
                    // A false flag always leads to READY, even from RECORDING; the error log above
                    // only records that case.
                    activity.deviceFragment.setSensorState(DeviceFragment.SensorState.READY)
                } else if (connected) {
                    activity.deviceFragment.setSensorState(DeviceFragment.SensorState.RECORDING)
                }
            }
        }
    }
}
