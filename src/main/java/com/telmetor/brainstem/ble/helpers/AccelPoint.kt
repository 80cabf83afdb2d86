/*
 * Immutable value holding one float acceleration sample and its date.
 */
package com.telmetor.brainstem.ble.helpers

import java.util.Date

data class AccelPoint(
	val date: Date,
	val acceleration: Float
)
