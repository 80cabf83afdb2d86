/*
 * Closed set of commands carried over ControlBus: start or stop recording.
 */
package com.telmetor.brainstem.screens.common.devicefragment

sealed class DeviceCommand {
    data object StartRecording : DeviceCommand()
    data object StopRecording : DeviceCommand()
}
