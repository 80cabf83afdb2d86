package com.telmetor.brainstem.ble.helpers

import java.util.Date

/**
 * Represents a single acceleration reading from the device.
 */
data class AccelerationReading(
	val timestamp: Long,
	val x: Short,
	val y: Short,
	val z: Short,
	val acceleration: Double,
	val date: Date
)
