/*
 * Turns heart rate notifications on or off, then does the same for acceleration when the device
 * name contains either marker string. Each change goes through doBleSyncOperation, and its result
 * comes back before the next change begins.
 */
package com.telmetor.brainstem.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import android.util.Log

import com.telmetor.brainstem.ble.HrDevice.BleOperation
import com.telmetor.brainstem.ble.HrDevice.OpResult

@SuppressLint("MissingPermission")
suspend fun HrDevice.enableHeartRateNotifications(gatt: BluetoothGatt, enable: Boolean) {
    // Enable Heart Rate Notifications
    val hrResult = doBleSyncOperation(BleOperation.ENABLE_HEART_RATE_NOTIFICATIONS) {
        setCharacteristicNotifications(gatt, UUID_HEARTRATE_MEASUREMENT_CHAR, UUID_HEARTRATE_SERVICE, enable)
    }
    emitResult(BleOperation.ENABLE_HEART_RATE_NOTIFICATIONS, hrResult)

    // Check device and enable Acceleration if applicable
    val deviceName = gatt.device?.name ?: ""
    // A missing device or name becomes an empty string, so the acceleration step is skipped.
    if (deviceName.contains("RFLX") || deviceName.contains("R&D")) {
        val accResult = doBleSyncOperation(BleOperation.ENABLE_ACCELERATION_NOTIFICATIONS) {
            setCharacteristicNotifications(gatt, UUID_ACCELERATION_DATA_CHAR, UUID_ACCELERATION_SERVICE, enable)
        }

        // Log result if Acceleration enablement fails, but continue execution
        if (accResult is OpResult.Error) {
            // An acceleration failure is logged but not emitted, and the heart rate setting is
            // left as it is.
            Log.e(tag, "Failed to enable Acceleration Notifications: ${accResult.message}")
        } else {
            emitResult(BleOperation.ENABLE_ACCELERATION_NOTIFICATIONS, accResult)

            Log.d(tag, "Acceleration Notifications enabled successfully")
        }
    }
}
