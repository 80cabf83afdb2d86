package com.telmetor.brainstem.ble

import android.bluetooth.BluetoothDevice
import com.telmetor.brainstem.services.DeviceServiceLocalListener
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.sync.Mutex

/**
 * A heart-rate sensor as DeviceService drives it: connect, stream while recording, disconnect.
 * Everything the sensor reports goes to listener.
 */
abstract class AnyDevice(val listener: DeviceServiceLocalListener) {
    enum class ConnectionState { DISCONNECTED, CONNECTING, CONNECTED, DISCONNECTING }

    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Held by connect and disconnect, so the two never interleave. */
    val mutex = Mutex()
    val connectionState = AtomicReference(ConnectionState.DISCONNECTED)
    var lastDisconnectedAt = 0L

    /** The least time between a disconnect and the next connect, in ms. */
    val reconnectDelay = 2000L

    var connected = false
    var streaming = false

    /** True from the start of a recording to its end. */
    var recording = false

    /** Whether the sensor should stream. */
    var shouldStream = false

    /**
     * True while the link is up and a recording runs: what the recording loops and the record
     * button ask DeviceService.isDeviceConnected().
     */
    val isConnected: Boolean
        get() = connectionState.get() == ConnectionState.CONNECTED && recording

    /** True while the link is coming up or up. */
    val isConnecting: Boolean
        get() = connectionState.get().let { it == ConnectionState.CONNECTING || it == ConnectionState.CONNECTED }

    /** Starts or stops streaming as shouldStream says. */
    fun sendShouldStream(on: Boolean) {
        setStreaming(on)
    }

    fun close() {
        release()
    }

    /** The address of the sensor while it is connected, else null. */
    abstract fun getAddress(): String?

    abstract fun connect(device: BluetoothDevice)

    abstract fun disconnect(force: Boolean)

    abstract fun release()

    abstract fun setStreaming(on: Boolean): Boolean
}
