/*
 * Click handler for a device screen, with kind choosing the behaviour. Kind 0 checks each
 * requirement in turn before streaming can start: Bluetooth permissions, then Bluetooth being on,
 * then notification permission. Streaming starts only when all three pass. Any other kind starts
 * or stops recording according to the fragment's sensor state ordinal. It updates DeviceService's
 * current device, the heart data storage and the chart, then vibrates.
 */
package app.device

import android.app.AlertDialog
import android.util.Log
import android.view.View
import app.permissions.PermissionDialogClickListener
import app.permissions.SettingsShortcutListener
import com.telmetor.brainstem.R
import com.telmetor.brainstem.ble.AppPermissions
import com.telmetor.brainstem.common.vibrate
import com.telmetor.brainstem.screens.common.devicefragment.DeviceFragment
import com.telmetor.brainstem.services.DeviceService
import com.telmetor.brainstem.services.MonitorService

class DeviceFragmentClickListener(
    private val fragment: DeviceFragment,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val hasBluetoothPermissions = fragment.hasBluetoothPermissions()
                if (!hasBluetoothPermissions) {
                    // The flag passed to showFeaturesDialog is false for the Bluetooth permission
                    // check and true for the notification check below.
                    AppPermissions.showFeaturesDialog(fragment, false)
                } else if (MonitorService.isBluetoothEnabled()) {
                    val notificationsEnabled = fragment.hasNotificationPermissions()
                    if (!notificationsEnabled) {
                        AppPermissions.showFeaturesDialog(fragment, true)
                    } else {
                        fragment.startStreaming()
                    }
                } else {
                    // Cancel goes to PermissionDialogClickListener kind 0, and the positive button
                    // goes to SettingsShortcutListener kind 0, which asks the system to enable
                    // Bluetooth.
                    AlertDialog.Builder(fragment.requireContext(), 2)
                        .setTitle("Bluetooth Needed")
                        .setMessage(fragment.getString(R.string.alert_bluetooth_off_monitoring_off))
                        .setNegativeButton("Cancel", PermissionDialogClickListener(0))
                        .setPositiveButton("Show System Dialog", SettingsShortcutListener(fragment, 0))
                        .create()
                        .show()
                }
            }

            else -> {
                // This stays 0 when the ordinal is neither 1 nor 2, so other sensor states give no
                // vibration.
                var duration = 0L
                when (fragment.sensorState.ordinal) {
                    1 -> {
                        // The client id is the chart fragment's device name. It is "Undefined"
                        // when there is no chart fragment and "Unknown" when the fragment has no
                        // listener.
                        val listener = fragment.listener
                        var clientId: String
                        if (listener != null) {
                            val activity = listener.activity
                            activity.chartFragment?.clearHeartRateData()
                            clientId = activity.chartFragment?.deviceName ?: "Undefined"
                        } else {
                            Log.e(fragment.logTag, "Invalid ClientName upon onBeforeRecording()")
                            clientId = "Unknown"
                        }

                        // The fragment moves to RECORDING before any of the device or storage
                        // calls below run.
                        fragment.setSensorState(DeviceFragment.SensorState.RECORDING)
                        val isConnected = DeviceService.isDeviceConnected()
                        if (!isConnected) {
                            DeviceService.currentDevice?.recording = true
                            val storage = DeviceService.heartDataStorage
                            storage.clientId = clientId
                            storage.createPoints(clientId, true)
                            DeviceService.currentDevice?.setStreaming(true)
                        }

                        // Start passes 100 to vibrate and stop passes 200, so the two actions give
                        // different durations.
                        duration = 100L
                    }

                    2 -> {
                        // Ordinal 2 returns the fragment to READY. If a device is connected, its
                        // recording flag is also cleared and streaming stops.
                        fragment.setSensorState(DeviceFragment.SensorState.READY)
                        val isConnected = DeviceService.isDeviceConnected()
                        if (isConnected) {
                            DeviceService.currentDevice?.recording = false
                            DeviceService.currentDevice?.setStreaming(false)
                        }

                        val listener = fragment.listener
                        if (listener != null) {
                            val activity = listener.activity
                            activity.chartFragment?.setConnected(true)
                        }

                        duration = 200L
                    }
                }

                if (duration > 0L) {
                    vibrate(fragment.requireContext(), duration)
                }
            }
        }
    }
}
