package com.telmetor.brainstem.screens.common.devicefragment

import com.telmetor.brainstem.services.BleAdapterEventListener

/**
 * Registers a DeviceFragment with MonitorService, which resets it when Bluetooth goes on or off.
 */
class DeviceFragmentBleAdapterEventListener(val fragment: DeviceFragment) : BleAdapterEventListener
