package com.telmetor.brainstem.ble.helpers

/**
 * Represents a pair of acceleration readings from the device.
 */
data class AccelerationDataPair(
	val reading1: AccelerationReading,
	val reading2: AccelerationReading,
	val timeDelta: Double
)
