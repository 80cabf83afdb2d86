/*
 * Process-wide shared flow of device commands; with default settings, a command emitted while
 * nothing collects is dropped.
 */
package com.telmetor.brainstem.screens.common.devicefragment

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object ControlBus {
    val mutableCommands = MutableSharedFlow<DeviceCommand>()
    val commands = mutableCommands.asSharedFlow()
}
