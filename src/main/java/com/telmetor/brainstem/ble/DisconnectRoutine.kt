/*
 * Starts a disconnect only while connected or connecting. It holds the same mutex as
 * connectRoutine, so connect and disconnect requests run one at a time. DISCONNECTED and
 * DISCONNECTING only log and return.
 */
package com.telmetor.brainstem.ble

import android.annotation.SuppressLint
import android.util.Log

import com.telmetor.brainstem.ble.AnyDevice.ConnectionState

import kotlinx.coroutines.sync.withLock

@SuppressLint("MissingPermission")
internal suspend fun HrDevice.disconnectRoutine(force: Boolean) {
    mutex.withLock {
        when (connectionState.get()) {
            ConnectionState.CONNECTED, ConnectionState.CONNECTING -> {
                // force is passed to performDisconnect unchanged.
                performDisconnect(force)
            }
            ConnectionState.DISCONNECTED -> {
                Log.w(tag, "Already disconnected, ignoring disconnect request")
            }
            ConnectionState.DISCONNECTING -> {
                Log.w(tag, "Already disconnecting, ignoring disconnect request")
            }
        }
    }
}
