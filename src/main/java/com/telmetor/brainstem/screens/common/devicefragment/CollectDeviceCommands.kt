package com.telmetor.brainstem.screens.common.devicefragment

/**
 * Suspends for as long as ControlBus.commands keeps emitting, handling each command in turn.
 */
internal suspend fun collectDeviceCommands(df: DeviceFragment) {
    ControlBus.commands.collect { cmd ->
        when (cmd) {
            DeviceCommand.StartRecording -> {
                // nothing to do on start
            }
            DeviceCommand.StopRecording -> {
                // Reuses the record button's click path, so a stop goes through the same handling
                // as a tap.
                if(df.sensorState == DeviceFragment.SensorState.RECORDING) {
                    df.recordClickListener.onClick(df.btnRecord) // only fire when we actually are recording
                }
            }
        }
    }
}
