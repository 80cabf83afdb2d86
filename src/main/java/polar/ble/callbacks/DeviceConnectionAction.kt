/*
 * When run as an RxJava Action, applies the connection event chosen by the action code to the
 * PolarDevice behind a PolarDeviceApiCallback, and the listener must be of that type or the cast
 * fails. Code 0 marks the device connected and notifies the callback's listener. Code 1 marks it
 * disconnected, settles any pending intentional disconnect, notifies, then records the
 * disconnection time. Other codes only set the connecting state, and every path logs with the
 * current thread name.
 */
package polar.ble.callbacks

import android.util.Log
import com.telmetor.brainstem.ble.AnyDevice
import com.telmetor.brainstem.ble.PolarDevice
import com.telmetor.brainstem.ble.PolarDeviceApiCallback
import com.velvotro.sdk.api.PolarBleApiCallbackProvider
import com.velvotro.sdk.api.model.PolarDeviceInfo
import io.reactivex.rxjava3.functions.Action

class DeviceConnectionAction(val listener: PolarBleApiCallbackProvider, val device: PolarDeviceInfo, val action: Int) : Action {
    override fun run() {
        // Read once up front so each branch's log line names the thread the action runs on.
        val name = Thread.currentThread().name
        when (action) {
            0 -> {
                val callback = listener as PolarDeviceApiCallback
                val polarDevice: PolarDevice = callback.device
                Log.d(polarDevice.tag, "CONNECTED: " + device.a + " thread=" + name)
                // State and connected change before the listener is told, so code it runs sees
                // the new state.
                polarDevice.connectionState.set(AnyDevice.ConnectionState.CONNECTED)
                polarDevice.connected = true
                Log.d(polarDevice.tag, "Call listener.onConnectionState(true)")
                callback.listener.onConnectionState(true)
                return
            }
            1 -> {
                val callback = listener as PolarDeviceApiCallback
                val polarDevice: PolarDevice = callback.device
                Log.d(polarDevice.tag, "DISCONNECTED: " + device.a + " thread=" + name)
                polarDevice.connectionState.set(AnyDevice.ConnectionState.DISCONNECTED)
                polarDevice.connected = false
                // The flag is cleared before onIntentionalDisconnect runs, so it is used up by a
                // single disconnect event.
                if (polarDevice.intentionalDisconnect) {
                    polarDevice.intentionalDisconnect = false
                    polarDevice.onIntentionalDisconnect(false)
                }
                Log.d(polarDevice.tag, "Call listener.onConnectionState(false)")
                callback.listener.onConnectionState(false)
                // Set only after the listener returns, so code the listener runs still reads the
                // previous disconnection time.
                polarDevice.lastReportedDisconnectionTime = System.currentTimeMillis()
                return
            }
            else -> {
                // Any other code means connecting: only the state changes, with no listener call
                // or connected update.
                val polarDevice: PolarDevice = (listener as PolarDeviceApiCallback).device
                Log.d(polarDevice.tag, "CONNECTING: " + device.a + " thread=" + name)
                polarDevice.connectionState.set(AnyDevice.ConnectionState.CONNECTING)
                return
            }
        }
    }
}
