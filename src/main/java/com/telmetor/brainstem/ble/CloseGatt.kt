/*
 * Closes a GATT client and logs the outcome; any exception is logged instead of thrown.
 */
package com.telmetor.brainstem.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import android.util.Log

@SuppressLint("MissingPermission")
internal fun HrDevice.closeGatt(gatt: BluetoothGatt) {
    // The log text names onDisconnect no matter which caller closes the GATT.
    try {
        gatt.close()
        Log.d(tag, "onDisconnect(): ${gatt.device.name}: GATT connection properly closed")
    } catch (e: Exception) {
        Log.e(tag, "onDisconnect(): ${gatt.device.name}: Error closing GATT connection", e)
    }
}
