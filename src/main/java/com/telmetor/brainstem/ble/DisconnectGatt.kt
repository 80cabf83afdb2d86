/*
 * Asks the GATT to disconnect and clears the stored bluetoothGatt reference; if disconnect throws,
 * the reference is left in place and the error is only logged.
 */
package com.telmetor.brainstem.ble

import android.bluetooth.BluetoothGatt
import android.util.Log

internal fun HrDevice.disconnectGatt(gatt: BluetoothGatt, from: String) {
    try {
        gatt.disconnect()
        bluetoothGatt = null
        Log.d(tag, "$from: GATT connection properly disconnected")
    } catch (e: Exception) {
        Log.e(tag, "$from: Error closing GATT connection", e)
    }
}
