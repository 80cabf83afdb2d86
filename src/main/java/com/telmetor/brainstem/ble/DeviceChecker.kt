/*
 * Watches one Bluetooth device by holding a GATT connection to it and reporting connection changes
 * to a callback on the main dispatcher. startCheckingDevice resolves the address on the IO scope
 * and calls connect, which opens connectGatt with its own callback. A connect reports true. An
 * error disconnect closes the GATT, reports false and schedules another connect after
 * reconnectDelay, so retries go on until isStopped is set or the scope is cancelled. A disconnect
 * with GATT_SUCCESS ends the loop without any report.
 */
package com.telmetor.brainstem.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.util.Log
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@SuppressLint("MissingPermission")
class DeviceChecker(private val context: Context) {
    /**
     * Null on hardware without Bluetooth; startCheckingDevice then reports false.
     */
    private val bluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
    val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    var deviceAddress:String? = null
    var bluetoothGatt: BluetoothGatt? = null
    /**
     * Reset to 1000 on every error disconnect, so retries run at a fixed one-second interval.
     */
    private var reconnectDelay = 1000L
    /**
     * Checked at the start of each connect, so once set, a pending reconnect stops there.
     */
    val isStopped = AtomicBoolean(false)

    companion object {
        fun connect(device: BluetoothDevice, checker: DeviceChecker, function: (Boolean) -> Unit) {
            // Bail out if checking was stopped
            if (checker.isStopped.get()) {
                Log.e("DeviceChecker", "Was stopped but still active! Emergency exit!")
                return
            }

            val cb = object : BluetoothGattCallback() {
                override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
                    when (newState) {
                        BluetoothProfile.STATE_CONNECTED -> {
                            Log.d("DeviceChecker", device.name + ": BluetoothProfile.STATE_CONNECTED")
                            // function always runs on the main dispatcher, never on the thread
                            // that delivered the GATT callback.
                            checker.scope.launch(Dispatchers.Main) { function(true) }
                            return
                        }
                        BluetoothProfile.STATE_DISCONNECTED -> {
                            if (status == BluetoothGatt.GATT_SUCCESS) {
                                Log.d("DeviceChecker", device.name + ": BluetoothProfile.STATE_DISCONNECTED: GATT_SUCCESS, no need to reconnect")
                                return
                            } else {
                                // The connection is lost somehow, reconnect
                                Log.e("DeviceChecker", device.name + ": BluetoothProfile.STATE_DISCONNECTED: status=$status, do reconnect")

                                // Each connect opens a new GATT, so the failed one is closed
                                // before the retry.
                                gatt.close()

                                checker.reconnectDelay = 1000
                                checker.scope.launch(Dispatchers.Main) { function(false) }
                            }
                        }
                        else -> {
                            // could be BluetoothProfile.STATE_CONNECTING (1) or STATE_DISCONNECTING (3)
                            return
                        }
                    }
                    // Reached after an error disconnect, scheduling another connect attempt.
                    checker.scope.launch {
                        // A cancelled scope either ends the wait or fails the isActive check, so
                        // no new connect starts.
                        delay(checker.reconnectDelay)
                        Log.d("DeviceChecker", device.name + ": reconnect BluetoothProfile... after ${checker.reconnectDelay} ms")
                        if (isActive) {
                            connect(device, checker, function)
                        } else {
                            Log.w("DeviceChecker", "Was canceled! Not doing connect!")
                        }

                    }

                }
                override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
                }
                override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                }
                override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                    // Only a successful write to the standard Battery Level characteristic is
                    // logged; its first byte is printed as a percentage.
                    if (status == BluetoothGatt.GATT_SUCCESS &&
                        characteristic.uuid == UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb")) {
                        val batteryLevel = characteristic.getValue()[0]
                        println("Battery Level: $batteryLevel%")
                    }
                }

            }
            // autoConnect is false, so a direct connection attempt is made; the handle is kept in
            // bluetoothGatt, replacing any earlier one.
            checker.bluetoothGatt = device.connectGatt(checker.context, false, cb)
        }
    }

    fun startCheckingDevice(macAddress: String, function: (Boolean) -> Unit) {
        this.deviceAddress = macAddress
        scope.launch {
            // getRemoteDevice throws on a malformed address instead of returning null.
            val device = bluetoothAdapter?.getRemoteDevice(macAddress)
            // When the adapter is missing, function is called on the IO thread instead of the main
            // dispatcher.
            if (device != null) connect(device, this@DeviceChecker, function)
            else function(false)
        }
    }
}
