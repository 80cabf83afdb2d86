/*
 * Starts a GATT connection only from the DISCONNECTED state, and spaces attempts at least
 * minConnectIntervalMs apart. It runs under the device mutex, which disconnectRoutine also takes.
 * Every other state only logs and returns.
 */
package com.telmetor.brainstem.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.util.Log

import com.telmetor.brainstem.ble.AnyDevice.ConnectionState

import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.withLock

@SuppressLint("MissingPermission")
internal suspend fun HrDevice.connectRoutine(bluetoothDevice: BluetoothDevice) {
    mutex.withLock {
        when (connectionState.get()) {
            ConnectionState.DISCONNECTED -> {
                val currentTime = System.currentTimeMillis()
                // A lastConnectAttempt of 0 or less skips the wait. Example: with an interval of
                // 2000 ms and a last attempt 500 ms ago, the delay is 2000 - 500 = 1500 ms.
                if (lastConnectAttempt > 0) {
                    val timeSinceLastAttempt = currentTime - lastConnectAttempt
                    if (timeSinceLastAttempt < minConnectIntervalMs) {
                        val delayTime = minConnectIntervalMs - timeSinceLastAttempt
                        Log.d(tag, "Waiting $delayTime ms before connecting")
                        // The delay runs while the mutex is held, so a disconnect request made
                        // meanwhile waits until the connection has been started.
                        delay(delayTime)
                    }
                }
                startGattConnection(bluetoothDevice)
            }
            ConnectionState.CONNECTING -> {
                Log.w(tag, "Already connecting, ignoring connect request")
            }
            ConnectionState.CONNECTED -> {
                Log.w(tag, "Already connected, ignoring connect request")
            }
            ConnectionState.DISCONNECTING -> {
                Log.w(tag, "Currently disconnecting, ignoring connect request")
            }
        }
    }
}
