package com.telmetor.brainstem.ble

import android.util.Log
import com.telmetor.brainstem.services.DeviceServiceLocalListener
import com.velvotro.sdk.api.PolarBleApiCallback
import com.velvotro.sdk.api.model.PolarDeviceInfo
import polar.ble.callbacks.DeviceConnectionAction

/**
 * The SDK's connection reports for one PolarDevice, applied by DeviceConnectionAction.
 */
class PolarDeviceApiCallback(
    val device: PolarDevice,
    val listener: DeviceServiceLocalListener,
) : PolarBleApiCallback() {
    fun logBlePower(isOn: Boolean) {
        Log.d(device.tag, "BLE power: " + isOn + " thread=" + Thread.currentThread().name)
    }

    override fun deviceConnecting(info: PolarDeviceInfo) {
        DeviceConnectionAction(this, info, 2).run()
    }

    override fun deviceConnected(info: PolarDeviceInfo) {
        DeviceConnectionAction(this, info, 0).run()
        // The streams are ready once connected; a reconnect during a recording resumes them
        listener.onServicesDiscovered(device.recording)
        if (device.recording) device.setStreaming(true)
    }

    override fun deviceDisconnected(info: PolarDeviceInfo) {
        DeviceConnectionAction(this, info, 1).run()
    }
}
