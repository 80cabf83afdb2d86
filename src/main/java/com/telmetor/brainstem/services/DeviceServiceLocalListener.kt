/*
 * Callback contract a device connection uses to push link status, decoded sensor readings and
 * errors to a receiver, with a separate method for each kind of report so each stream can be
 * handled on its own.
 */
package com.telmetor.brainstem.services

import com.telmetor.brainstem.ble.helpers.AccelerationDataPair
import com.telmetor.brainstem.common.model.HeartRatePoint
import com.velvotro.sdk.api.model.PolarEcgData

/**
 * What a device reports to DeviceService. Calls may come from any thread.
 */
interface DeviceServiceLocalListener {
    fun onConnectionState(connected: Boolean)

    fun onServicesDiscovered(discovered: Boolean)

    fun onHeartRateData(point: HeartRatePoint)

    fun onEcgValues(values: ArrayList<PolarEcgData.PolarEcgDataSample>)

    fun onEcgSampleRate(sampleRate: Int)

    fun onAccelerationData(data: AccelerationDataPair)

    fun onBatteryLevel(level: Int)

    fun onError(message: String)
}
