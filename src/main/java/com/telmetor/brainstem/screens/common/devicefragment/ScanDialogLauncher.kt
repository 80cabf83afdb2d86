/*
 * Starts a Bluetooth scan for new devices from the DeviceFragment. On API level R and below it
 * first checks that a GPS or network location provider is on; if neither is, it offers a settings
 * shortcut and stops there. Otherwise it opens a non-cancelable NewDeviceScanDialog over a cleared
 * scanDevices list and replaces any running scanner with a new one that feeds scanListener.
 * Picking a device puts it first in the devices list, stops and drops the scanner, closes the
 * dialog and refreshes the list.
 */
package com.telmetor.brainstem.screens.common.devicefragment

import android.app.AlertDialog
import android.content.Context
import android.location.LocationManager
import android.os.Build
import android.util.Log
import app.permissions.SettingsShortcutListener
import com.telmetor.brainstem.ble.Scanner
import com.telmetor.brainstem.screens.common.MessageDispatcher
import com.telmetor.brainstem.screens.common.devicefragment.dialogs.NewDeviceScanDialog

internal class ScanDialogLauncher(
    private val df: DeviceFragment
) : () -> Unit {
    override fun invoke() {
        val context = df.requireContext()
        // The location check runs only up to API level R; later releases go straight to scanning.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            val locEnabled = try {
                val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                        lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            } catch (e: Exception) {
                MessageDispatcher.show("Location Service Error", "Unable to check location service status.")
                true // go on with the scan when the status can't be read
            }
            if (!locEnabled) {
                Log.w("Scanner", "Location services need to be enabled for BLE scanning on Android 11.")
                AlertDialog.Builder(context)
                    .setTitle("Location Required")
                    .setMessage("On Android 11 and earlier versions, location services must be enabled for Bluetooth " +
                            "scanning to work." +
                            "Would you like to enable location services now?" +
                            "You can disable it again after finding your device once.")
                    .setPositiveButton("Enable", SettingsShortcutListener(context, 2))
                    .setNegativeButton("Cancel", null)
                    .show()
                return
            }
        }

        // The list is emptied before the dialog is built on it, so results from an earlier scan do
        // not appear again.
        df.scanDevices.clear()
        df.scanDialog = NewDeviceScanDialog(df.scanDevices) { device ->
            df.devices.add(0, device)
            // Same teardown as the block below: stop scanning, detach the listener and drop the
            // scanner before dismissing, so no more results reach a closed dialog.
            with(df) {
                scanner?.setScanning(false, scanForHeartRate = true)
                scanner?.listener = null
                scanner = null
                scanDialog?.dismiss()
                refreshDeviceList()
            }
        }.apply {
            // Back presses and outside taps cannot close the dialog.
            isCancelable = false
            show(df.parentFragmentManager, "newDeviceManagementDialog")
        }

        with (df) {
            // Any scanner left from an earlier launch is stopped and detached before the new one
            // starts, so only one scanner delivers results.
            scanner?.setScanning(false, scanForHeartRate = true)
            scanner?.listener = null
            scanner = null
            scanner = Scanner(df).apply {
                listener = scanListener
                setScanning(true, scanForHeartRate = true)
            }
        }
    }
}
