/*
 * Keeps a process-wide set of Bluetooth listeners and, when the adapter finishes turning on or
 * off, resets each listener's fragment and dismisses its progress dialog. The broadcast receiver
 * is defined here but registered elsewhere. receiverRegistered is the shared flag that
 * ReflexService.onDestroy checks before unregistering the receiver and clearing the flag. The
 * receiver and updateListener both lock on the listener set, so additions, removals and
 * notifications never interleave. Every listener is used as a
 * DeviceFragmentBleAdapterEventListener to reach its fragment.
 */
package com.telmetor.brainstem.services

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.telmetor.brainstem.screens.common.devicefragment.DeviceFragmentBleAdapterEventListener

object MonitorService {
    private val listeners = mutableSetOf<BleAdapterEventListener>()
    /**
     * Null on a device with no Bluetooth adapter; isBluetoothEnabled then reports false.
     */
    val bluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
    var receiverRegistered = false

    val bluetoothStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent gives a null status, and a missing extra gives ERROR; neither matches
            // the check below, so nothing is reset.
            val bleStatus = intent?.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
            synchronized(listeners) {
                Log.d("MonitorService", "BLE Status changed: $bleStatus")
                // Transitional states such as turning on or turning off are ignored; only the
                // settled ON and OFF states reset the fragments.
                if (bleStatus == BluetoothAdapter.STATE_ON || bleStatus == BluetoothAdapter.STATE_OFF) {
                    listeners.forEach {
                        val deviceFragmentListener = it as DeviceFragmentBleAdapterEventListener
                        deviceFragmentListener.fragment.resetState()
                        deviceFragmentListener.fragment.progressDialog?.dismiss()
                        deviceFragmentListener.fragment.progressDialog = null
                    }
                }
            }
        }
    }

    /**
     * A listener that is added is reset right away, so its fragment starts from a clean state
     * without waiting for the next broadcast. Adding a listener that is already present leaves the
     * set unchanged but still resets it, and removing an absent listener does nothing.
     */
    fun updateListener(listener: BleAdapterEventListener, isAdding: Boolean) {
        synchronized(listeners) {
            when {
                isAdding -> {
                    listeners.add(listener)
                    // The adapter state is queried, but the fragment is reset either way
                    isBluetoothEnabled()
                    (listener as DeviceFragmentBleAdapterEventListener).fragment.resetState()
                    listener.fragment.progressDialog?.dismiss()
                    listener.fragment.progressDialog = null
                }
                !isAdding -> listeners.remove(listener)
            }
        }
    }

    fun isBluetoothEnabled(): Boolean {
        return bluetoothAdapter?.isEnabled ?: false
    }

}
