package com.telmetor.brainstem.screens.realtime.rhythm

/**
 * Represents a single point of ECG data with time and voltage information.
 *
 * @property timeMs Timestamp of the data point in milliseconds
 * @property voltageInMv Voltage value in millivolts (mV)
 */
data class ECGDataPoint(
    var timeMs: Long,
    val voltageInMv: Float
) {
    /**
     * The time defaults to 0. timeMs is a var, so it can be set later.
     */
    constructor(voltageInMv: Float) : this(0L, voltageInMv)
}
