@file:JvmName("ControlBusKt")

package com.telmetor.brainstem.screens.common.devicefragment

import android.util.Log
import com.telmetor.brainstem.services.DeviceService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Stops recording programmatically; if the device is still recording after one second,
 * it is stopped directly.
 */
suspend fun stopHeartRateRecordingProgrammatically() {
    val TAG = "ControlBus"
    Log.d(TAG, "stopHeartRateRecording(): Stopping heart rate recording programmatically")

    // On Main, the delay below suspends without blocking the thread.
    withContext(Dispatchers.Main) {
        if (!DeviceService.isDeviceConnected()) {
            // If the device isn't connected, there is nothing to stop
            return@withContext
        }

        // Send the command on the global bus
        Log.d(TAG, "stopHeartRateRecording(): Emitting stop recording command")
        // emit suspends until current collectors take the command. With no collector it is
        // dropped, which the fallback below covers.
        ControlBus.mutableCommands.emit(DeviceCommand.StopRecording)

        // This one-second grace period lets the bus command act before the direct stop.
        delay(1_000)

        if (DeviceService.isDeviceConnected()) {
            // If we are still recording after 1 second, suppose the command was lost and stop directly
            Log.w(TAG, "stopHeartRateRecording(): The device is still recording - stop it directly")
            if (DeviceService.isDeviceConnected()) {
                // Sets the local flag and also sends it, so the device and the object agree.
                DeviceService.currentDevice?.shouldStream = false
                DeviceService.currentDevice?.sendShouldStream(false)
            }
        } else {
            Log.d(TAG, "stopHeartRateRecording(): The device was successfully stopped")
        }
    }
}
